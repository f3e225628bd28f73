package com.calrevia.accurate.weather.forecast.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;

/**
 * Redraws the widgets on each tick broadcast, so their clocks advance, and keeps no state itself.
 */
public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        WeatherUtils.refreshAllWidgets(context);
    }
}
