/*
 * Starts NotificationService when this alarm broadcast arrives, but only while the
 * ongoing-notification preference is set. Any exception from the check or the start is logged and
 * dropped, so onReceive itself never throws.
 */
package com.calrevia.accurate.weather.forecast.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.service.NotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context))
                context.startService(new Intent(context, NotificationService.class));

        }
        catch (Exception e){
            DebugLog.loge(e);
        }
    }
}
