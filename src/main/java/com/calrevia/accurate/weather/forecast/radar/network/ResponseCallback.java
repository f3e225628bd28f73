/*
 * Single-result callback: on success, result is the response text; on failure, its type depends on
 * the sending method.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

public interface ResponseCallback {
    public void onResult(boolean success, Object result);
}
