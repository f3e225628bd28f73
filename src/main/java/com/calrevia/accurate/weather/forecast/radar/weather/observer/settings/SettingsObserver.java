package com.calrevia.accurate.weather.forecast.radar.weather.observer.settings;

/**
 * Told when a display setting changes.
 */
public interface SettingsObserver {
    void onTemperatureUnitChanged();

    void onTimeFormatChanged();

    void onDateFormatChanged();
}
