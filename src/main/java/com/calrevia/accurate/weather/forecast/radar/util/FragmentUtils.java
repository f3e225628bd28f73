package com.calrevia.accurate.weather.forecast.radar.util;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.t;

public class FragmentUtils {

    /**
     * When addToBackStack is false, clearBackStack(fm) runs before ft.c() is called on this
     * transaction.
     */
    public static void showFragment(i fragment, boolean addToBackStack, String fragmentTag, n fm, int resId) {
        t ft = fm.a();
        ft.a(resId, fragment, fragmentTag);
        if (addToBackStack) {
            ft.a(fragmentTag);
        } else {
            clearBackStack(fm);
        }
        ft.c();
    }

    public static void clearBackStack(n fm) {
        // The bound fm.d() is read again on every pass while i keeps counting up.
        for (int i = 0; i < fm.d(); ++i) {
            fm.c();
        }
        if (fm.d() > 0) {
            // pop inclusive
            fm.a(null, 1);
        }
    }

}
