package com.calrevia.accurate.weather.forecast.radar.weather.helpers;

import com.calrevia.accurate.weather.forecast.radar.base.BaseActivity;
import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

import java.util.ArrayList;

/**
 * The weather screens registered with a helper, which the helper tells of a change, and the
 * activities listening to it.
 */
public class ObserverHelper {
    protected final ArrayList<BaseWeatherFragment> observers = new ArrayList<>();
    private final ArrayList<BaseActivity> listeners = new ArrayList<>();

    public void addObserver(BaseWeatherFragment observer) {
        observers.add(observer);
    }

    public void removeObserver(BaseWeatherFragment observer) {
        observers.remove(observer);
    }

    public void addListener(BaseActivity listener) {
        listeners.add(listener);
    }

    public void removeListener(BaseActivity listener) {
        listeners.remove(listener);
    }
}
