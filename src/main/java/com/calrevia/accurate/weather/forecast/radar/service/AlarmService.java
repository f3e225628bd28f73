/*
 * Shows a once-a-day weather notification at a chosen hour. onHandleIntent acts only when the
 * current hour equals the HOUR_OF_DAY extra within the first minutes and no flag for that date and
 * hour is stored yet. It saves the flag and then runs fetchWeather. fetchWeather picks an address,
 * shows a notification from cached weather, and requests fresh data when the cache is missing or
 * older than the limit. onSuccess parses the response, shows the notification again and stores the
 * result. The weather and address fields carry state from fetchWeather to showNotification and
 * onSuccess.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.Preference;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * Set from the cache in fetchWeather and replaced by the parsed response in onSuccess;
     * showNotification reads it.
     */
    private WeatherEntity weather;
    private String addressName;

    /**
     * Holds the address chosen by fetchWeather. onSuccess uses it, not its own address parameter,
     * to key the saved weather.
     */
    private Address address = new Address();

    public AlarmService() {
        super("AlarmService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int timeOfNotification = intent.getExtras().getInt("HOUR_OF_DAY");
            // "HH" gives a 24-hour value, so HOUR_OF_DAY is compared on a 0 to 23 scale.
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + timeOfNotification);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);

            // The flag is the current date followed by a space and the hour. A second run in the
            // same hour builds the same flag and skips; the next day's flag differs. With hour 8,
            // a run at 8:03 passes and one at 8:06 does not.
            String todayFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + timeOfNotification;
            //Same hour, within the first minutes, and not yet shown for this hour today.
            if (timeOfNotification == currentHour && currentMinutes <= 5 && !SharedPreference.getString(this, "com.calrevia.accurate.weather.forecast.radar.DAILY_NOTIFICATION_FLAG", "").equals(todayFlag)) {
                //Saving flag to not repeat the notification on the next time updated
                SharedPreference.setString(this, "com.calrevia.accurate.weather.forecast.radar.DAILY_NOTIFICATION_FLAG", todayFlag);

                //Showing a notification
                fetchWeather();
            }
        }
    }

    /**
     * Nothing is shown while weather is null. The text defaults to rounded Celsius converted from
     * the stored temperature; for example, Math.round turns 20.5 into 21. It switches to the raw
     * value in °F when the preference string parses as true.
     */
    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weather != null) {
            Currently current = weather.getCurrently();
            String tempString = Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) + "\u00b0C (" + WeatherUtils.getSummaryText(current.getSummary(), this) + ")";

            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                tempString = Math.round(current.getTemperature()) + "\u00b0F (" + WeatherUtils.getSummaryText(current.getSummary(), this) + ")";
            }
            int icon = WeatherUtils.getIconResource(current.getIcon());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // setDefaults(-1) is DEFAULT_ALL, turning on sound, vibration and lights.
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0.
            Notification n = new NotificationCompat.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(addressName).setContentText(tempString)
                    .setDefaults(-1).setSmallIcon(icon).build();
            n.flags = Notification.FLAG_AUTO_CANCEL;
            // Id 1100 is the same id fetchWeather cancels, so each new notification replaces the
            // previous one.
            notificationManager.notify(1100, n);
        }
    }

    private void fetchWeather() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        Type type = new TypeToken<Address>() {
        }.getType();
        // The field is reset so an address from an earlier run is never reused when neither source
        // has one.
        address = null;
        if (isCurrentLocation) {
            // With current location on, the saved address object is used; otherwise the first
            // saved address is used.
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
        }
        if (address == null ){
            // With no address, any daily notification still showing is removed and nothing is
            // fetched.
            NotificationManagerCompat.from(this).cancel(1100);
        }
        if ( address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressName = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();

            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            // Cached weather is shown right away, even when it is stale; a fresh response later
            // shows it again.
            showNotification();

            // Cached data younger than 15 minutes is reused
            if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                if (WeatherUtils.isNetworkAvailable(this)) {
                    WeatherFetcher wf = new WeatherFetcher(RequestType.NOTIFI_WEATHER, this);
                    wf.fetchWeather(latitude, longitude, 0l);
                }
            }
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSuccess(RequestType type, String response, String address) {
        // Only responses for NOTIFI_WEATHER requests are handled; other request types are ignored.
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            weather = WeatherUtils.parseWeatherEntity(response);
            showNotification();
            if (weather != null) {
                // The timestamp is set here, so the next fetchWeather measures the cache age from
                // the time of this response.
                weather.setUpdatedTime(System.currentTimeMillis());
                // With no chosen address, the parsed weather is shown but not saved.
                if (this.address != null) {
                    weather.setAddressFormatted(this.address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(this.address), weather);
                }
            }
        }

    }

    @Override
    public void onFailure(RequestType requestType, int code, String address) {

    }
}
