// Stand-in for the app maker's com.tohsoft.lib.RateApp, which no registry serves: a rate prompt shown on leaving the
// app until the user answers it; whichever answer is given, it then asks the app to exit.
package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class RateApp {
    private static final String PREFS = "com.tohsoft.lib.RateApp";
    private static boolean exitRequested;

    /** Shows the prompt unless it was answered before; returns whether it was shown. */
    public static boolean showRateDialog(final Activity activity, int times, final String email, String appName) {
        if (activity.getSharedPreferences(PREFS, 0).getBoolean("ANSWERED", false)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Do you like " + appName + "? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    answer(activity);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                })
                .setNegativeButton("Feedback", (dialog, which) -> {
                    answer(activity);
                    EmailHelper.sendEmail(activity, email, appName, "");
                })
                .setNeutralButton("Later", (dialog, which) -> exitRequested = true)
                .show();
        return true;
    }

    private static void answer(Activity activity) {
        activity.getSharedPreferences(PREFS, 0).edit().putBoolean("ANSWERED", true).apply();
        exitRequested = true;
    }

    public static boolean isExitRequested() {
        return exitRequested;
    }

    public static void setExitRequested(boolean requested) {
        exitRequested = requested;
    }
}
