package com.calrevia.accurate.weather.forecast.radar.weather.helpers.sun;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.ObserverHelper;

/**
 * Tells the registered weather screens that the background setting changed.
 */
public class SunHelper extends ObserverHelper {
    public void notifyBackgroundChanged() {
        for (BaseWeatherFragment observer : observers) {
            observer.refreshBackground();
        }
    }
}
