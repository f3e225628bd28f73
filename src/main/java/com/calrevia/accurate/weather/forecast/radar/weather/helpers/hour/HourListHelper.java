/*
 * Fans a temperature unit change out to each weather screen registered through the inherited
 * observer list.
 */
package com.calrevia.accurate.weather.forecast.radar.weather.helpers.hour;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;
import com.calrevia.accurate.weather.forecast.radar.weather.helpers.ObserverHelper;

/**
 * Tells the registered weather screens that the temperature unit changed.
 */
public class HourListHelper extends ObserverHelper {
    public void refresh() {
        for (BaseWeatherFragment observer : observers) {
            // Each screen gets the change hook first and then the unit refresh, in registration
            // order.
            observer.onTemperatureUnitChanged();
            observer.refreshTemperatureUnits();
        }
    }
}
