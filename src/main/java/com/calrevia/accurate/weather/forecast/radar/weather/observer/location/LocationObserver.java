package com.calrevia.accurate.weather.forecast.radar.weather.observer.location;

/**
 * Told when the chosen place changes. Optional.
 */
public interface LocationObserver {
    default void onLocationChanged() {
    }
}
