package com.calrevia.accurate.weather.forecast.radar.weather.observer.alert;

/**
 * Told when the weather alerts change.
 */
public interface AlertObserver {
    void onAlertChanged();
}
