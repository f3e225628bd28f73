/*
 * Checks whether the app may post notifications by asking AppOpsManager through reflection. On
 * KitKat and later it looks up checkOpNoThrow and the OP_POST_NOTIFICATION constant. It then
 * compares the result for the app's uid and package with MODE_ALLOWED. Each caught reflection
 * failure is printed and reported as disabled, while older versions always report enabled.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationChecker {

    private Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        boolean areNotificationsEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;
            try {
                // Class.forName on the class's own name yields AppOpsManager.class itself.
                appOpsClass = Class.forName(AppOpsManager.class.getName());

                Method m = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument to get is ignored, and the value is unboxed
                // from the returned Integer.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Any mode other than MODE_ALLOWED counts as disabled.
                areNotificationsEnabled = (Integer) m.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                areNotificationsEnabled = false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                areNotificationsEnabled = false;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                areNotificationsEnabled = false;
            } catch (InvocationTargetException e) {
                areNotificationsEnabled = false;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                areNotificationsEnabled = false;
                e.printStackTrace();
            }
        } else {
            // can't check, return true
            areNotificationsEnabled = true;
        }
        return areNotificationsEnabled;
    }

}
