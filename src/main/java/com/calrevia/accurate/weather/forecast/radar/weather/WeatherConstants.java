/*
 * Holds app-wide static state shared across screens: one fade animation, the selected tab index,
 * and single instances of the day, hour, alert, radar, wind and sun helpers. It also keeps
 * fragment tags, four AdView slots and two settings. Apart from fadeAnimation, every field is
 * public and non-final, so any class can replace them, and all users share the same objects.
 */
package com.calrevia.accurate.weather.forecast.radar.weather;

import android.view.animation.AlphaAnimation;

import com.google.android.gms.ads.AdView;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.alert.AlertHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.day.DayListHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.hour.HourListHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.radar.RadarHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.sun.SunHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.wind.WindHelper;

public class WeatherConstants {
    /**
     * Opacity goes from 1.0 to 0.2; duration and repeat are not set here.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.2f);
    public static int tabIndex = 0;
    public static DayListHelper dayListHelper = new DayListHelper();
    public static HourListHelper hourListHelper = new HourListHelper();
    public static AlertHelper alertHelper = new AlertHelper();
    public static RadarHelper radarHelper = new RadarHelper();
    public static WindHelper windHelper = new WindHelper();
    public static SunHelper sunHelper = new SunHelper();
    public static String tagDayFragment = "WeatherListDayFragment";
    public static String tagHourFragment = "WeatherListHourFragment";
    public static String tagWeather = "Weather";
    /**
     * These four AdView fields stay null until assigned elsewhere.
     */
    public static AdView pageAdView;
    public static AdView dialogAdView;
    public static AdView bannerAdView;
    public static AdView radarAdView;
    public static String supportEmail = "support@mail.example";
    public static boolean featureFlag = false;
}
