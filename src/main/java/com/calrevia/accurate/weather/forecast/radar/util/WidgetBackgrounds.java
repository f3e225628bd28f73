/*
 * Maps a weather icon name to the drawable used as a widget background.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

import com.calrevia.accurate.weather.forecast.radar.R;

public class WidgetBackgrounds {

    /**
     * Matching is exact and case-sensitive, so null and any unlisted name, e.g. "hail" or "Rain",
     * give default_bg_widget. "night" is a separate case from "clear-night", with its own
     * drawable.
     */
    public static int widgetBackgroundFor(String iconResource) {
        int bg = R.drawable.default_bg_widget;
        if (iconResource == null) return bg;
        switch (iconResource) {
            case "clear-day":
                bg = R.drawable.clear_day_widget_bg;
                break;
            case "clear-night":
                bg = R.drawable.clear_night_widget_bg;
                break;
            case "rain":
                bg = R.drawable.rain_widget_bg;
                break;
            case "snow":
                bg = R.drawable.snow_widget_bg;
                break;
            case "sleet":
                bg = R.drawable.sleet_widget_bg;
                break;
            case "wind":
                bg = R.drawable.wind_widget_bg;
                break;
            case "fog":
                bg = R.drawable.fog_widget_bg;
                break;
            case "cloudy":
                bg = R.drawable.cloudy_widget_bg;
                break;
            case "partly-cloudy-day":
                bg = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "partly-cloudy-night":
                bg = R.drawable.partly_cloudy_night_widget_bg;
                break;
            case "night":
                bg = R.drawable.night_widget_bg;
                break;
        }
        return bg;
    }
}
