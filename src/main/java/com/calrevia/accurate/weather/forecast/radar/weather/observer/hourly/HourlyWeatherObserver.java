package com.calrevia.accurate.weather.forecast.radar.weather.observer.hourly;

/**
 * Told when the hourly forecast changes.
 */
public interface HourlyWeatherObserver {
    void onHourlyWeatherChanged();
}
