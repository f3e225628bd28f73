package com.calrevia.accurate.weather.forecast.radar.weather.helpers.sun;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

import java.util.ArrayList;

/**
 * Tells the registered weather screens that the background setting changed.
 */
public class SunHelper {
    private final ArrayList<BaseWeatherFragment> observers = new ArrayList<>();

    public void addObserver(BaseWeatherFragment observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void notifyBackgroundChanged() {
        for (BaseWeatherFragment observer : new ArrayList<>(observers)) {
            observer.refreshBackground();
        }
    }
}
