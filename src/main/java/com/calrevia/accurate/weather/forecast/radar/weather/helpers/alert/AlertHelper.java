package com.calrevia.accurate.weather.forecast.radar.weather.helpers.alert;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.ObserverHelper;

/**
 * Tells the registered weather screens that the wind speed unit changed.
 */
public class AlertHelper extends ObserverHelper {
    public void refresh() {
        for (BaseWeatherFragment observer : observers) {
            observer.refreshWindUnits();
        }
    }
}
