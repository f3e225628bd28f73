package com.calrevia.accurate.weather.forecast.radar.weather.observer.daily;

/**
 * Told when the daily forecast changes and when its loading starts or stops. Every method is optional.
 */
public interface DailyWeatherObserver {
    default void onDailyWeatherChanged() {
    }

    default void onStartLoading() {
    }

    default void onStopLoading() {
    }
}
