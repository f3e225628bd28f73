package com.calrevia.accurate.weather.forecast.radar.weather.helpers.alert;

import com.calrevia.accurate.weather.forecast.radar.base.BaseActivity;
import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

import java.util.ArrayList;

/**
 * Tells the registered weather screens that the wind speed unit changed.
 */
public class AlertHelper {
    private final ArrayList<BaseWeatherFragment> observers = new ArrayList<>();
    private final ArrayList<BaseActivity> listeners = new ArrayList<>();

    public void addObserver(BaseWeatherFragment observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(BaseWeatherFragment observer) {
        observers.remove(observer);
    }

    public void addListener(BaseActivity listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(BaseActivity listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        for (BaseWeatherFragment observer : new ArrayList<>(observers)) {
            observer.onAlertChanged();
            observer.refreshWindUnits();
        }
        for (BaseActivity listener : new ArrayList<>(listeners)) {
            listener.onDailyWeatherChanged();
        }
    }
}
