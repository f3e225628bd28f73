/*
 * Registers the fragment with six shared static helpers in onCreate and removes it from the same
 * six in onDestroy. It supplies empty bodies for every observer, network and Volley callback, so a
 * subclass overrides only the events it reacts to and calls super first. It also provides empty
 * refresh hooks and three preference readers (12-hour time, hidden background image, Fahrenheit).
 * All three readers take the context from getContext(), which returns BaseActivity's current
 * context rather than the fragment's host.
 */
package com.calrevia.accurate.weather.forecast.radar.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.activities.BaseActivity;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.weather.WeatherConstants;
import com.calrevia.accurate.weather.forecast.radar.weather.presenter.WeatherPresenter;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.current.CurrentWeatherObserver;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.daily.DailyWeatherObserver;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.hourly.HourlyWeatherObserver;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.alert.AlertObserver;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.location.LocationObserver;
import com.calrevia.accurate.weather.forecast.radar.weather.observer.settings.SettingsObserver;

/**
 * Implementing every callback interface lets the helpers and the network layer hold any subclass
 * as a plain observer or callback, whichever screen it is.
 */
public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, WeatherCallback, CurrentWeatherObserver, DailyWeatherObserver, HourlyWeatherObserver, AlertObserver, LocationObserver, SettingsObserver {
    /**
     * Read once, when the fragment object is constructed, so it keeps whatever
     * MainActivity.getInstance() returned at that moment, even if a later call would return
     * another instance.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private WeatherPresenter weatherPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A new presenter is built on each onCreate, with this fragment as its callback.
        weatherPresenter = new WeatherPresenter(this);

        // These helpers are static fields, so each one keeps a reference to this fragment until
        // the matching removeObserver call in onDestroy(). Subclasses overriding onDestroy() must call super.onDestroy().
        WeatherConstants.hourListHelper.addObserver(this);
        WeatherConstants.alertHelper.addObserver(this);
        WeatherConstants.dayListHelper.addObserver(this);
        WeatherConstants.radarHelper.addObserver(this);
        WeatherConstants.sunHelper.addObserver(this);
        WeatherConstants.windHelper.addObserver(this);
    }

    /**
     * Volley errors are dropped here unless a subclass overrides this.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onHourlyWeatherChanged() {

    }

    @Override
    public void onCurrentWeatherChanged() {

    }

    @Override
    public void onDailyWeatherChanged() {

    }

    /**
     * Subclasses such as HourlyWeatherFragment call super and then do the real work, so this body
     * must stay free of side effects.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String currentTimeZone) {

    }

    /**
     * Empty on purpose: a failed request changes nothing here unless a subclass reacts to it.
     */
    @Override
    public void onFailure(RequestType requestType, int code, String message) {

    }

    @Override
    public Context getContext() {
        // All preference reads below go through this context. Subclasses also cast it to AppCompatActivity, so it
        // must be of that type when they do.
        return BaseActivity.getCurrentContext();
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onLocationChanged() {

    }

    @Override
    public void onAlertChanged() {

    }

    @Override
    public void onDestroy() {
        // Removal mirrors the six addObserver calls in onCreate one for one. An observer left out
        // here would stay reachable from its static helper after the fragment is destroyed.
        WeatherConstants.hourListHelper.removeObserver(this);
        WeatherConstants.alertHelper.removeObserver(this);
        WeatherConstants.dayListHelper.removeObserver(this);
        WeatherConstants.radarHelper.removeObserver(this);
        WeatherConstants.sunHelper.removeObserver(this);
        WeatherConstants.windHelper.removeObserver(this);
        super.onDestroy();
    }


    @Override
    public void onDateFormatChanged() {

    }

    // Hooks the weather.helpers call after a setting change; screens that show the value override them.
    public void refreshTemperatureUnits() {
    }

    public void refreshPrecipUnits() {
    }

    public void refreshPressureUnits() {
    }

    public void refreshBackground() {
    }

    public void refreshWindUnits() {
    }

    public void refreshSunTimes() {
    }

    public void refreshDateText() {
    }

    public void updateHourDisplay() {
    }

    public boolean isTwelveHourFormat() {
        // The flag is stored as a string. Boolean.parseBoolean gives true only for "true",
        // ignoring case, and gives false for null or any other text.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isBackgroundImageHidden() {
        // Read as a real boolean preference, unlike the two string-based flags around it.
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getContext());
    }

    public boolean isFahrenheit() {
        // Same string parsing as isTwelveHourFormat: only "true", in any case, selects Fahrenheit.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public void showToast(String msg){
        // ""+msg turns a null message into the text "null" instead of throwing. The toast uses
        // MainActivity.getInstance() rather than getContext().
        Toast.makeText(MainActivity.getInstance(), ""+msg, Toast.LENGTH_LONG).show();
    }
}
