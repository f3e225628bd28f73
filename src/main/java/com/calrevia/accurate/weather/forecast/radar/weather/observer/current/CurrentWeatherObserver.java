package com.calrevia.accurate.weather.forecast.radar.weather.observer.current;

/**
 * Told when the current conditions of a place change.
 */
public interface CurrentWeatherObserver {
    void onCurrentWeatherChanged();
}
