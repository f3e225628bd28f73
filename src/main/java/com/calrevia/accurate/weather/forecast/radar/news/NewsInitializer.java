package com.calrevia.accurate.weather.forecast.radar.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calrevia.accurate.weather.forecast.radar.models.Event;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * The weather news setting, and the screen-on receiver that shows the news: the system gives that
 * broadcast only to receivers registered at run time, so the application registers it at start.
 */
public class NewsInitializer {

    private static final String KEY_WEATHER_NEWS_ENABLED = "KEY_WEATHER_NEWS_ENABLED";
    private static ScreenStateReceiver screenStateReceiver;

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_WEATHER_NEWS_ENABLED, true);
    }

    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_WEATHER_NEWS_ENABLED, enabled);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static boolean canShowWeatherNews(Context context) {
        return isNewsEnabled(context);
    }

    public static void registerScreenStateReceiver(Context context) {
        if (screenStateReceiver == null) {
            screenStateReceiver = new ScreenStateReceiver();
            context.getApplicationContext().registerReceiver(screenStateReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }

    public static void unregisterScreenStateReceiver(Context context) {
        if (screenStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(screenStateReceiver);
            } catch (IllegalArgumentException e) {
                // It was registered with an application object that no longer runs.
            }
            screenStateReceiver = null;
        }
    }
}
