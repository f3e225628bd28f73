package com.calrevia.accurate.weather.forecast.radar.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;

/**
 * Base of the app's screens. Back presses go to handleBack(), and the results of the requests it is
 * handed as their WeatherCallback go to the on* hooks below, each screen picking its request types.
 */
public class BaseActivity extends AppCompatActivity implements WeatherCallback {

    private static Activity currentActivity;

    /**
     * The screen last created or resumed.
     */
    public static Context getCurrentContext() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public void handleBack() {
        super.onBackPressed();
    }

    @Override
    public void onSuccess(RequestType requestType, String rawData, String extra) {
        onLocationSuccess(requestType, rawData, extra);
        onServerResponse(requestType, rawData, extra);
    }

    @Override
    public void onFailure(RequestType requestType, int code, String message) {
        onLocationError(requestType, code, message);
    }

    public void onLocationSuccess(RequestType requestType, String result, String params) {
    }

    public void onServerResponse(RequestType requestType, String content, String extra) {
    }

    public void onLocationError(RequestType requestType, int code, String msg) {
    }

    public void onRequestError(VolleyError error) {
    }
}
