// Stand-in for the app maker's com.tohsoft.lib.EmailHelper, which no registry serves: opens a mail app with a message.
package com.tohsoft.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailHelper {

    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
