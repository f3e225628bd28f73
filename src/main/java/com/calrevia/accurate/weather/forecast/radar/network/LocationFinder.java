/*
 * Looks up the device location by IP address in up to two stages. If no lookup key is stored and
 * none has been requested yet, fetchApiKey gets one from the proxy, saves it through
 * PreferenceHelper and calls findLocation again; otherwise findLocation calls the IP lookup
 * directly. Each stage arms a 10-second watchdog on the same Handler, and volatile flags decide
 * whether the response or the watchdog reports the result. Results reach the WeatherCallback
 * tagged CURRENT_LOCATION_IP, with code -101 for every failure.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

import android.content.Context;
import android.os.Handler;

import com.calrevia.accurate.weather.forecast.radar.BaseApplication;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFinder {


    private WeatherCallback listener;
    /**
     * Set once and never reset, so each instance requests a key at most once; after that, an empty
     * stored key still goes on to the lookup with an empty auth value.
     */
    private boolean keyRequested = false;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * True from the start of either stage until its response or watchdog finishes; read through
     * isLocating.
     */
    private volatile boolean locating = false;
    /**
     * apiKeyReady and networkReady are false only while their request is in flight; each watchdog
     * reports a failure only while its flag is false.
     */
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkReady = true;
    /**
     * new Handler() binds to the looper of the constructing thread, so the watchdogs run there and
     * this class must be constructed on a looper thread.
     */
    private Handler handler;
    /**
     * Shared by all instances; 10 * 1000 = 10000 ms for each stage.
     */
    private static int timeoutMs = 10 * 1000;

    public LocationFinder(WeatherCallback listener) {
        this.listener = listener;
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void findLocation(Context context) {

        if (context == null) {
            return;
        }
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        if (apiKey.isEmpty() && !keyRequested) {
            fetchApiKey(context);
        } else {

            DebugLog.loge("getAddressFromNetwork");

            networkReady = false;
            locating = true;
            HttpRequester requester = new HttpRequester();
            String url = UrlBuilder.buildIpLookupUrl(apiKey);
            // cancelPrevious is true, so a second findLocation call replaces a lookup that is
            // still pending under the same tag.
            requester.sendRequestWithContext(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    locating = false;
                    networkReady = true;
                    handler.removeCallbacks(networkTimeoutRunnable);
                    handler.removeCallbacks(apiKeyTimeoutRunnable);
                    // A successful response counts only if its body contains "country_code"; any
                    // other body, or an error, is reported as -101.
                    if (success && String.valueOf(result).contains("country_code")) {
                        listener.onSuccess(requestType, String.valueOf(result), "");
                    } else {
                        if (listener != null) {
                            listener.onFailure(requestType, -101, "Detect current location failed.");
                        }
                    }
                }
            });
            try {
                // Both watchdogs are removed before the new one is posted, so at most one is
                // pending at a time.
                handler.removeCallbacks(networkTimeoutRunnable);
                handler.removeCallbacks(apiKeyTimeoutRunnable);
                handler.postDelayed(networkTimeoutRunnable, timeoutMs);
            } catch (Exception e) {

            }
        }

    }


    private void fetchApiKey(final Context context) {
        keyRequested = true;
        apiKeyReady = false;
        locating = true;
        HttpRequester requester = new HttpRequester();
        String url = UrlBuilder.buildApiKeyUrl();
        // The key request goes through sendRequest, so on success the result is the decoded body
        // and never null.
        requester.sendRequest(url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                apiKeyReady = true;
                handler.removeCallbacks(networkTimeoutRunnable);
                handler.removeCallbacks(apiKeyTimeoutRunnable);
                if (success) {
                    String apiKey = String.valueOf(result);
                    DebugLog.loge("apiKey received");
                    // The body is rejected if it is empty or contains "com.android.volley" or
                    // "Exception"; an accepted key is saved and the lookup follows.
                    if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                        // save apiKey
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }

                        // find location
                        findLocation(context);
                    }
                    else {
                        if (listener != null) {
                            locating = false;
                            listener.onFailure(requestType, -101, "Detect current location failed.");
                        }
                    }
                }
                else {
                    locating = false;
                    if (listener != null) {
                        listener.onFailure(requestType, -101, "Detect current location failed.");
                    }
                }
            }
        });
        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(apiKeyTimeoutRunnable);
            handler.postDelayed(apiKeyTimeoutRunnable, timeoutMs);
        } catch (Exception e) {

        }

    }

    /**
     * Fires 10 s after the lookup starts; if no response has arrived, it cancels requests tagged
     * "GET_ADDRESS_FROM_NETWORK", which Volley then does not deliver, and reports failure. The
     * response callback removes it first when the response arrives in time.
     */
    Runnable networkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!networkReady) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                locating = false;
                if (listener != null) {
                    listener.onFailure(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Same watchdog for the key request, using the tag "REQUEST_TAG_GET_KEY" and apiKeyReady.
     */
    Runnable apiKeyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyReady) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                locating = false;
                if (listener != null) {
                    listener.onFailure(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };


}
