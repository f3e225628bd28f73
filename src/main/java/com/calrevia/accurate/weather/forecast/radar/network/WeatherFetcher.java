/*
 * Fetches weather over two independent channels, forecast and hourly history, each with its own
 * in-flight flag, Volley tag, Handler and 10-second watchdog. fetchWeather and fetchWeatherIfStale
 * first skip the request when updatedTime is under 15 or 30 minutes old, then call requestWeather.
 * A response counts as success only if it contains both "timezone" and "hourly"; every failure,
 * throttle or busy rejection reaches the listener as -101 with an empty message. The Handlers are
 * created on the first request, so the first call of each channel must come from a looper thread.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

import android.os.Handler;
import android.util.Log;

import com.calrevia.accurate.weather.forecast.radar.BaseApplication;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherFetcher {

    private WeatherCallback listener;
    /**
     * Can be overridden through the constructor; it is also part of the request tag, so fetchers
     * with different types do not cancel each other's requests.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean loading = false;
    private Handler handler;
    private Handler hourlyHandler;

    private boolean hourlyLoading = false;
    // The tags the pending requests were sent with: Volley cancels by the same tag object.
    private String requestTag, hourlyRequestTag;

    /**
     * Returned as the extra of a successful forecast so the caller can match the result to a
     * place.
     */
    private String address = "";

    public WeatherFetcher(WeatherCallback listener) {
        this.listener = listener;
    }

    public WeatherFetcher(RequestType requestType, WeatherCallback listener) {
        this.listener = listener;
        this.requestType = requestType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Setting this to true makes requestWeather reject calls until it is cleared here, by a
     * response or by the watchdog.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void fetchWeather(double lat, double lng, long updatedTime) {

        DebugLog.loge("getWeatherData");

        // For example, an updatedTime 10 minutes old gives 600000 < 900000 ms, so the listener
        // gets -101 and nothing is sent; an updatedTime of 0 or less always goes through.
        if (updatedTime > 0 && System.currentTimeMillis() - updatedTime < 15 * 60 * 1000) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: " + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " +
                    WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
            return;
        }

        requestWeather(lat, lng);

    }

    public void fetchWeatherIfStale(double lat, double lng, long updatedTime) {

        // The same check with a 30-minute window of 1800000 ms.
        if (updatedTime > 0 && System.currentTimeMillis() - updatedTime < 30 * 60 * 1000) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: " + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " +
                    WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
            return;
        }

        requestWeather(lat, lng);


    }

    private void requestWeather(double lat, double lng) {

        // While a request is in flight, a second call fails at once with -101 instead of queueing
        // or cancelling the first.
        if (loading) {
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
            return;
        }

        loading = true;

        HttpRequester requester = new HttpRequester();
        final String url = UrlBuilder.buildForecastUrl(lat, lng);
        // For example "GET_WEATHER_DATAWEATHER_REQUEST"; because cancelPrevious is true, any older
        // request still pending under this tag is cancelled.
        requestTag = "GET_WEATHER_DATA" + requestType.toString();
        requester.sendRequest(url, requestTag, true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                loading = false;

                if (success) {
                    String response = String.valueOf(result);
                    // Checks for the two keys the forecast payload must contain; any other
                    // successful body falls through to the failure below.
                    if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                        if (listener != null) {
                            listener.onSuccess(requestType, response, address);
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onFailure(requestType, -101, "");
                }
            }
        });

        if (handler == null) {
            handler = new Handler();
        }

        // Re-arms the watchdog from zero on each request; the response path never removes it and
        // relies on loading being false when it fires.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000);

    }

    public void fetchHourlyWeather(double lat, double lng, final long time) {
        if (hourlyLoading) {
            if (listener != null) {
                listener.onFailure(hourlyRequestType, -101, "");
            }
            return;
        }
        hourlyLoading = true;

        HttpRequester requester = new HttpRequester();
        // The time goes both into the history URL and, as a string, into the success extra, so
        // callers can tell which day answered.
        final String url = UrlBuilder.buildHistoryUrl(lat, lng, time);
        hourlyRequestTag = "GET_WEATHER_DATA" + hourlyRequestType.toString();
        requester.sendRequest(url, hourlyRequestTag, true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object result) {

                hourlyLoading = false;

                if (success) {
                    String response = String.valueOf(result);
                    if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                        if (listener != null) {
                            listener.onSuccess(hourlyRequestType, response, String.valueOf(time));
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onFailure(hourlyRequestType, -101, "");
                }
            }
        });

        if (hourlyHandler == null) {
            hourlyHandler = new Handler();
        }

        hourlyHandler.removeCallbacks(hourlyTimeoutRunnable);
        hourlyHandler.postDelayed(hourlyTimeoutRunnable, 10000);

    }

    /**
     * Fires 10 s after the last requestWeather call; if the request is still in flight, it clears
     * the flag, cancels by requestTag so Volley does not deliver a late response, and reports
     * failure.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                DebugLog.loge("Cancel get weather data");
                loading = false;
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
                if (listener != null) {
                    listener.onFailure(requestType, -101, "");
                }
            }
        }
    };

    /**
     * The same watchdog for the hourly channel, using hourlyLoading and hourlyRequestTag.
     */
    Runnable hourlyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (hourlyLoading) {
                DebugLog.loge("Cancel get weather data hourly");
                hourlyLoading = false;
                BaseApplication.getInstance().getRequestQueue().cancelAll(hourlyRequestTag);
                if (listener != null) {
                    listener.onFailure(hourlyRequestType, -101, "");
                }
            }
        }
    };

}
