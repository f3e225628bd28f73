package com.calrevia.accurate.weather.forecast.radar.weather.helpers.day;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.ObserverHelper;

/**
 * Tells the registered weather screens that the time or date format changed, or that a minute passed.
 */
public class DayListHelper extends ObserverHelper {
    public void refreshTimeFormat() {
        for (BaseWeatherFragment observer : observers) {
            observer.onTimeFormatChanged();
            observer.refreshSunTimes();
        }
    }

    public void refresh() {
        for (BaseWeatherFragment observer : observers) {
            observer.onDateFormatChanged();
            observer.refreshDateText();
        }
    }

    public void onTimeTick() {
        for (BaseWeatherFragment observer : observers) {
            observer.updateHourDisplay();
        }
    }
}
