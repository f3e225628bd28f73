/*
 * Listens for broadcasts and, when the screen turns on, starts GetDataService to show weather
 * news, but only if NewsInitializer allows it and overlay permission is granted.
 */
package com.calrevia.accurate.weather.forecast.radar.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        DebugLog.loge("action: " + action);

        // A missing action or any action other than screen-on is ignored.
        if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
            startWeatherNewsService(context);
        }
    }

    public void startWeatherNewsService(Context context) {
        // canShowWeatherNews is evaluated twice, once for this log line and again in the condition
        // below.
        DebugLog.loge("can Show Weather News: " + NewsInitializer.canShowWeatherNews(context));
        if (NewsInitializer.canShowWeatherNews(context) && RuntimePermissions.checkOverlayPermission(context)) {
            try {
                Intent i = new Intent(context, GetDataService.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any exception from starting the service is caught and printed, so onReceive
                // still returns normally.
                context.startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
