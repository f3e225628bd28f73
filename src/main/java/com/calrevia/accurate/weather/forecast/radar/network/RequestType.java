/*
 * Labels each request so that a shared WeatherCallback can tell which fetch a result belongs to.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

public enum RequestType {

    ADDRESS_DETAILS,
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER,

}
