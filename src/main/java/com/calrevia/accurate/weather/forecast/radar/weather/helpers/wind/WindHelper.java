package com.calrevia.accurate.weather.forecast.radar.weather.helpers.wind;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

import java.util.ArrayList;

/**
 * Tells the registered weather screens that the precipitation unit changed.
 */
public class WindHelper {
    private final ArrayList<BaseWeatherFragment> observers = new ArrayList<>();

    public void addObserver(BaseWeatherFragment observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(BaseWeatherFragment observer) {
        observers.remove(observer);
    }

    public void refresh() {
        for (BaseWeatherFragment observer : new ArrayList<>(observers)) {
            observer.refreshPrecipUnits();
        }
    }
}
