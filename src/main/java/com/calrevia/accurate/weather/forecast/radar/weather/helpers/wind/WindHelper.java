package com.calrevia.accurate.weather.forecast.radar.weather.helpers.wind;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.ObserverHelper;

/**
 * Tells the registered weather screens that the precipitation unit changed.
 */
public class WindHelper extends ObserverHelper {
    public void refresh() {
        for (BaseWeatherFragment observer : observers) {
            observer.refreshPrecipUnits();
        }
    }
}
