package com.calrevia.accurate.weather.forecast.radar.weather.helpers.day;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

import java.util.ArrayList;

/**
 * Tells the registered weather screens that the time or date format changed, or that a minute passed.
 */
public class DayListHelper {
    private final ArrayList<BaseWeatherFragment> observers = new ArrayList<>();

    public void addObserver(BaseWeatherFragment observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(BaseWeatherFragment observer) {
        observers.remove(observer);
    }

    public void refreshTimeFormat() {
        for (BaseWeatherFragment observer : new ArrayList<>(observers)) {
            observer.onTimeFormatChanged();
            observer.refreshSunTimes();
        }
    }

    public void refresh() {
        for (BaseWeatherFragment observer : new ArrayList<>(observers)) {
            observer.onDateFormatChanged();
            observer.refreshDateText();
        }
    }

    public void onTimeTick() {
        for (BaseWeatherFragment observer : new ArrayList<>(observers)) {
            observer.updateHourDisplay();
        }
    }
}
