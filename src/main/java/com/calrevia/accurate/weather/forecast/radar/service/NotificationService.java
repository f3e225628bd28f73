/*
 * Keeps an ongoing status-bar notification with the current temperature for the first saved
 * address. updateWeather picks that address and shows any cached WeatherEntity at once. If the
 * cached entity is under 15 minutes old it stops there; otherwise it starts a NOTIFI_TEMP_WEATHER
 * fetch when a network is available and spins until a callback clears waitingForResponse.
 * onSuccess parses the reply into the weatherEntity field, redraws through showNotification and
 * stores the entity with a fresh timestamp. showNotification reads whatever weatherEntity and
 * formattedAddress were last set, and notification id 1122 is shared by every notify and cancel
 * call.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calrevia.accurate.weather.forecast.radar.MainActivity;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.weather.Currently;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherCallback {
    /**
     * Reset to null at the start of each updateWeather and then set from the saved list; onSuccess
     * reads it to get the database key for saving.
     */
    private Address address = new Address();
    private String formattedAddress;
    private WeatherEntity weatherEntity;
    /**
     * Set on the IntentService worker thread and cleared by callbacks that may run on another
     * thread; volatile makes the clear visible to the spin loop in updateWeather.
     */
    private volatile boolean waitingForResponse = false;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the wait loop in updateWeather holds this
        // thread, not the UI thread, until a callback ends the fetch.
        updateWeather();
    }

    public void updateWeather() {
        address = null;
        // Only index 0 is used; a null or empty list leaves address null, which cancels the
        // notification below.
        List<Address> listTemp = ApplicationModules.getAddressList(NotificationService.this);
        if (listTemp != null && !listTemp.isEmpty()) {
            address = listTemp.get(0);
        }

        // A non-null address whose geometry or location is null falls through both branches: no
        // notification change and no fetch.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1122);
        } else if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            // Cached entity keyed by getAddressId; null when nothing has been saved for this
            // address yet.
            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));

            // Display data already exists in database
            if (weatherEntity != null) {
                // Cached data is shown before the freshness check, so the last reading appears
                // even when a refresh follows. The limit is 900,000 ms: data stored 10 minutes ago
                // returns here, while data stored 20 minutes ago goes on to fetch.
                showNotification();

                //only refresh if outdated by 15 minutes
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 1000 * 60 * 15) {
                    DebugLog.loge("\n"
                            + "Use data in DB"
                            + " - Data updated: "
                            + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            // When offline with stale or missing data, whatever notification was just shown stays
            // as it is.
            if (WeatherUtils.isNetworkAvailable(this)) {
                // The flag is set only when a fetch is started, and before it, so an answer that
                // comes at once still clears it. Otherwise it stays false and the
                // loop below exits at once.
                waitingForResponse = true;
                // This service is the callback, so the reply reaches onSuccess or onFailure, and
                // both clear waitingForResponse.
                new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this).fetchWeather(lat, lng, -1);
            }

            // Waiting for new response
            while (waitingForResponse) {
            }

        }
    }

    /**
     * Builds from the weatherEntity and formattedAddress fields, so callers set those first; with
     * the preference on and weatherEntity null, nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        // With the preference off, nothing is built, and any earlier 1122 notification is passed
        // to NotificationManagerCompat.from(this).cancel(1122).
        boolean isShowNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);

        if (!isShowNotification) {
            // Hide notification if isShowNotification = false
            NotificationManagerCompat.from(this).cancel(1122);
        } else if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();

            String temperatureDescription;
            // Stored as a string; Boolean.parseBoolean is true only for "true" in any case, so a
            // missing or other value means Celsius.
            boolean isUseFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            int temperatureValue;

            if (isUseFahrenheit) {
                temperatureValue = (int) Math.round(currently.getTemperature());
                temperatureDescription = temperatureValue + "\u00b0F (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

                // Negative readings are moved above the positive range because temperatureValue
                // becomes the icon level below: -5°F turns into 140 - (-5) = 145. The text keeps
                // the signed value because temperatureDescription was built first.
                if (-130 <= temperatureValue && temperatureValue <= -1) {
                    temperatureValue = 140 - temperatureValue;
                }
            } else {
                temperatureValue = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                temperatureDescription = temperatureValue + "\u00b0C (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

                // Same remapping with offset 60: -3°C becomes 63. Readings below -60 keep their
                // negative value.
                if (-60 <= temperatureValue && temperatureValue <= -1) {
                    temperatureValue = 60 - temperatureValue;
                }
            }

            // Texts and icons are set on this RemoteViews further down, after setContent and
            // before build.
            RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 and no flags, so a matching PendingIntent that already exists is
            // returned rather than a new one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification.Builder mBuilder = new Notification.Builder(this);
            if (isUseFahrenheit) {
                // The second argument is the drawable level, so the remapped temperatureValue
                // chooses the image inside temp_image_f or temp_image_c.
                mBuilder.setSmallIcon(R.drawable.temp_image_f, temperatureValue);
            }else {
                mBuilder.setSmallIcon(R.drawable.temp_image_c, temperatureValue);
            }

            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContent(mContentView);

            mBuilder.setOngoing(true);

            String twentyFourHourPattern = "HH:mm";
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), twentyFourHourPattern);
            // Parsed the same way as the Fahrenheit flag; "hh:mm a" turns 14:05 into 02:05 PM. The
            // time shown is when the notification was built, not when the data was updated.
            if (is12HourFormat()) {
                String timePattern = "hh:mm a";
                time = UtilsLib.getDateTime(System.currentTimeMillis(), timePattern);
            }

            String weatherIconName = currently.getIcon();
            String weatherSummary = currently.getSummary();
            // One resource picked from summary and icon name fills both the large and small image
            // views.
            int weatherIconResource = WeatherUtils.getWeatherIcon(weatherSummary, weatherIconName);

            mContentView.setTextViewText(R.id.tv_temperature_second, temperatureDescription);
            mContentView.setTextViewText(R.id.tv_address_second, formattedAddress);
            mContentView.setImageViewResource(R.id.iv_large_weather, weatherIconResource);
            mContentView.setImageViewResource(R.id.iv_small_weather, weatherIconResource);
            mContentView.setTextViewText(R.id.tv_time_system, time);

            Notification notification = mBuilder.build();
            // The assignment replaces every flag build() set, including those from setAutoCancel
            // and setOngoing, with FLAG_NO_CLEAR alone.
            notification.flags = Notification.FLAG_NO_CLEAR;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id as the cancel calls, so each call replaces the earlier notification instead
            // of adding another.
            mNotificationManager.notify(1122, notification);

        }
    }

    /**
     * True only when the stored string is "true" in any case; a missing value gives the 24-hour
     * "HH:mm" pattern.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {

        // Other request types skip parsing but still clear the wait flag at the end.
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            weatherEntity = WeatherUtils.parseWeatherEntity(response);
            // Redrawn before the timestamp is set and the save is made; if parsing gave null,
            // weatherEntity is now null and showNotification leaves the earlier notification in
            // place.
            showNotification();

            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // Saved under the same key updateWeather read, so a run within the next 15
                    // minutes shows this entry without fetching.
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
        // Cleared for every request type and only after the save, which releases the loop in
        // updateWeather and lets onHandleIntent return.
        waitingForResponse = false;
    }

    // Request error: stop waiting for a response
    @Override
    public void onErrorResponse(VolleyError error) {
        waitingForResponse = false;
    }

    @Override
    public void onFailure(RequestType requestType, int responseCode, String tag) {
        // Failure only ends the wait; any cached notification stays shown.
        waitingForResponse = false;
    }

}
