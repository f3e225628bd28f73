package com.calrevia.accurate.weather.forecast.radar.weather.observer.alert;

/**
 * Told when the weather alerts or the wind unit change.
 */
public interface AlertObserver {
    void onAlertChanged();
}
