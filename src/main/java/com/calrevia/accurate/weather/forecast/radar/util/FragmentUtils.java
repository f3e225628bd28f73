package com.calrevia.accurate.weather.forecast.radar.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * When addToBackStack is false, clearBackStack(fm) runs before ft.commit() is called on this
     * transaction.
     */
    public static void showFragment(Fragment fragment, boolean addToBackStack, String fragmentTag, FragmentManager fm, int resId) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, fragment, fragmentTag);
        if (addToBackStack) {
            ft.addToBackStack(fragmentTag);
        } else {
            clearBackStack(fm);
        }
        ft.commit();
    }

    public static void clearBackStack(FragmentManager fm) {
        // The bound fm.getBackStackEntryCount() is read again on every pass while i keeps counting up.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        if (fm.getBackStackEntryCount() > 0) {
            // pop inclusive
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
