/*
 * Checks and requests runtime permissions through the support-library compat calls, using a lazily
 * created shared instance. Phone-state access can be both checked and requested; location can only
 * be checked.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {

    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPhoneStatePermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Context context) {
        // Only an Activity can show the request; for any other context the call does nothing. The
        // result arrives in the activity's onRequestPermissionsResult with request code 1010.
        if (context instanceof Activity) {
            android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.READ_PHONE_STATE},
                    1010);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fine = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse location must be granted; holding only one of them returns false.
        return (fine == PackageManager.PERMISSION_GRANTED) && (coarse == PackageManager.PERMISSION_GRANTED);
    }
}
