/*
 * Reads display sizes and system bar resources, in pixels. Each method that takes a Context
 * returns 0 for a null one instead of throwing.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * getMetrics reports the size minus areas taken by system decorations, so on a device with a
     * navigation bar the result can be smaller than the physical display.
     */
    public static int getScreenWidth(Context context) {
        if(context == null) return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if(context == null) return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * On API 17 and later, getRealMetrics overwrites the first reading with the full display size,
     * including the system bars. Below API 17 this returns the same value as getScreenHeight.
     */
    public static int getRealScreenHeight(Context context) {
        if(context == null) return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if(context == null) return 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means the
        // resource was not found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads the platform's config_showNavigationBar flag and returns false when that resource is
     * absent. A null Resources throws.
     */
    public static boolean hasNavigationBar(Resources resources){
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            return false;
        }
    }

}
