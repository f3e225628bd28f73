// Stand-in for the app maker's com.tohsoft.lib.LibCore, which no registry serves: keeps the application context.
package com.tohsoft.lib;

import android.content.Context;

public class LibCore {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
