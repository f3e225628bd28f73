package com.calrevia.accurate.weather.forecast.radar.weather.helpers;

import com.calrevia.accurate.weather.forecast.radar.base.BaseActivity;
import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

import java.util.ArrayList;

/**
 * The weather screens registered with a helper, and the activities listening to it, that the
 * helper tells of a change. Callers get copies, so a screen may unregister while being told.
 */
public class ObserverHelper {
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

    protected ArrayList<BaseWeatherFragment> observers() {
        return new ArrayList<>(observers);
    }

    protected ArrayList<BaseActivity> listeners() {
        return new ArrayList<>(listeners);
    }
}
