package com.calrevia.accurate.weather.forecast.radar.weather.helpers.radar;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.ObserverHelper;

/**
 * Tells the registered weather screens that the pressure unit changed.
 */
public class RadarHelper extends ObserverHelper {
    public void refresh() {
        for (BaseWeatherFragment observer : observers) {
            observer.refreshPressureUnits();
        }
    }
}
