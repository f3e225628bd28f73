/*
 * Enum of event keys; its one constant signals a weather news status change.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

public enum  Event {
    WEATHER_NEWS_STATUS_CHANGED,
}
