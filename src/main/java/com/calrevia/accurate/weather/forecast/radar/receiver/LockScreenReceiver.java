/*
 * Decides on each broadcast whether the LockScreen service should run. A disabled lock-screen
 * feature cancels the lock screen at once. Otherwise the phone call state is read into the ringing
 * and offHook flags, the service is stopped, and it is started again only for a screen-on or boot
 * broadcast with a network, no ringing or active call, the lock-screen preference set and at least
 * one saved address. A failed network, action, call or preference check cancels the lock screen;
 * an empty address list only leaves the service stopped.
 */
package com.calrevia.accurate.weather.forecast.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calrevia.accurate.weather.forecast.radar.util.PermissionHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.service.LockScreen;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * These flags change only when phone-state permission is granted. Without it they keep their
     * earlier values, which are false on a new instance.
     */
    public volatile boolean ringing = false;
    public volatile boolean offHook = false;

    @Override public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if(!PreferenceHelper.isLockScreenEnable(context)){
            WeatherUtils.cancelLockScreen(context);
        }else {

            if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {

                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                switch (telManager.getCallState()) {
                    // Ringing sets only ringing and leaves offHook unchanged. Off-hook clears
                    // ringing, and idle clears both.
                    case TelephonyManager.CALL_STATE_RINGING:
                        DebugLog.loge("CALL_STATE_RINGING");
                        ringing = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        DebugLog.loge("CALL_STATE_OFFHOOK");
                        offHook = true;
                        ringing = false;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        DebugLog.loge("CALL_STATE_IDLE");
                        ringing = false;
                        offHook = false;
                        break;

                }
            }


            final Intent lockScreenServiceIntent = new Intent(context, LockScreen.class);
            // The service is always stopped first, so a running instance never survives a
            // broadcast that fails the checks below.
            context.stopService(lockScreenServiceIntent);
            if (WeatherUtils.isNetworkAvailable(context)) {
                if ((action.equals(Intent.ACTION_SCREEN_ON)
                        || action.equals(Intent.ACTION_BOOT_COMPLETED))
                        && !offHook && !ringing && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    try {
                        // A failure while reading the saved addresses is logged, and the service
                        // stays stopped.
                        if (!ApplicationModules.getAddressList(context).isEmpty()) {
                            context.startService(lockScreenServiceIntent);
                        }
                    }catch (Exception e){
                        DebugLog.loge(e);
                    }
                } else {
                    WeatherUtils.cancelLockScreen(context);
                }
            } else {
                WeatherUtils.cancelLockScreen(context);
            }
        }
    }
}
