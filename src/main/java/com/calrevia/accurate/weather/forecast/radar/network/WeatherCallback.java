/*
 * Result callback keyed by RequestType; extra carries caller data such as an address, a time
 * string or "".
 */
package com.calrevia.accurate.weather.forecast.radar.network;

public interface WeatherCallback {
    public void onSuccess(RequestType requestType, String rawData, String extra);

    public void onFailure(RequestType requestType, int code, String message);
}
