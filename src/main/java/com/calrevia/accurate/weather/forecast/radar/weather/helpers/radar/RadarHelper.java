package com.calrevia.accurate.weather.forecast.radar.weather.helpers.radar;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

import java.util.ArrayList;

/**
 * Tells the registered weather screens that the pressure unit changed.
 */
public class RadarHelper {
    private final ArrayList<BaseWeatherFragment> observers = new ArrayList<>();

    public void addObserver(BaseWeatherFragment observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(BaseWeatherFragment observer) {
        observers.remove(observer);
    }

    public void refresh() {
        for (BaseWeatherFragment observer : new ArrayList<>(observers)) {
            observer.refreshPressureUnits();
        }
    }
}
