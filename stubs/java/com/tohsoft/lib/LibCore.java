// Stand-in for the app maker's com.tohsoft.lib.LibCore, which no registry serves: nothing here needs setting up.
package com.tohsoft.lib;

import android.content.Context;

public class LibCore {
    public static void init(Context context) {
    }
}
