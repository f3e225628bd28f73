/*
 * Turns a single high-accuracy fused location fix from Google Play services into a saved "current"
 * address. onCreate builds the client and listens for location-provider changes. A start command
 * or a GPS-on broadcast connects it, and onConnected requests one update. onLocationChanged stores
 * lastLocation and starts FetchAddressIntentService, whose answer reaches AddressResultReceiver.
 * The receiver saves the geocoder's address, or falls back to an HTTP reverse-geocode whose
 * onSuccess builds and saves the address plus a GeoPlace. lastLocation and fetchingAddress are the
 * state these steps share. Outcomes are reported by broadcasts on one action, and failures carry
 * DETECT_LOCATION false.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calrevia.accurate.weather.forecast.radar.network.HttpRequester;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.UrlBuilder;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.util.CityRepository;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.CurrentLocation.AddressLocation;
import com.calrevia.accurate.weather.forecast.radar.models.CurrentLocation.Components;
import com.calrevia.accurate.weather.forecast.radar.models.CurrentLocation.CurrentLocation;
import com.calrevia.accurate.weather.forecast.radar.models.GeoPlace;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The service is its own connection callback, fused LocationListener and HTTP result listener, so
 * every result of the chain comes back to this one instance.
 */
public class LocationService extends Service implements Response.ErrorListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, WeatherCallback {

    /**
     * Most recent non-null fix. It is null until the first update arrives, which is why
     * retryAddressFetch and the receiver check it before using coordinates.
     */
    protected Location lastLocation;
    /**
     * Set when a lookup starts and cleared when the receiver gets any result. onConnected
     * re-issues the lookup while it is still true.
     */
    protected boolean fetchingAddress = false;
    /**
     * Stays null when Play services reports anything but SUCCESS, so connectApiClient retries
     * building it on each connect.
     */
    private GoogleApiClient apiClient;
    private Context context;
    private AddressResultReceiver resultReceiver;
    /**
     * When providers change and GPS is on, it reconnects for a fresh fix. Otherwise it only
     * re-runs the address lookup on the last fix, if there is one.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                connectApiClient();
            } else {
                retryAddressFetch();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The Handler binds to the thread running onCreate, so address results are delivered on
        // that thread.
        resultReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();
        // Paired with the unregisterReceiver in onDestroy; an unpaired registration would outlive
        // the service.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * On an exception it sends the location broadcast without the DETECT_LOCATION extra, and
     * apiClient stays null.
     */
    protected synchronized void buildApiClient() {

        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    private void connectApiClient() {
        // Disconnecting first makes each call a fresh connection, so onConnected runs again and
        // issues a new single-update request.
        disconnectApiClient();
        if (apiClient == null) {
            buildApiClient();

        }
        if (apiClient != null)
            apiClient.connect();
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reconnects and so requests a new fix.
        connectApiClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before disconnecting, so a late provider broadcast cannot reconnect
        // a client that is being torn down.
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (context != null) {
            try {

                // Without both permissions no update is requested, and a failure broadcast is sent
                // instead.
                if (hasLocationPermission(context)) {
                    LocationRequest lr = LocationRequest.create();
                    lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // 180000 ms is 3 minutes and 30000 ms is 30 seconds. Because setNumUpdates(1)
                    // ends the request after the first fix, these intervals only matter until that
                    // fix arrives.
                    lr.setInterval(180000L);
                    lr.setFastestInterval(30000L);
                    lr.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, lr, this);
                } else {
                    DebugLog.loge("Location permission not granted");
                    broadcastLocationFailure();
                }
                // This also runs when permission is missing, reusing whatever lastLocation holds.
                if (fetchingAddress)
                    startAddressFetch();
            } catch (Exception e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fine = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (fine != PackageManager.PERMISSION_GRANTED ||
                coarse != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Reconnects the same client, which calls onConnected again once it succeeds.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectApiClient();
        // This broadcast has no DETECT_LOCATION extra, unlike broadcastLocationFailure.
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            // Every non-null fix replaces lastLocation before the lookup reads it.
            startAddressFetch();
        }
    }

    private void retryAddressFetch() {
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    /**
     * Checks only the GPS provider. Any exception, for example a missing LocationManager, yields
     * false.
     */
    public boolean isGpsEnabled() {
        boolean isEnabled = false;
        try {
            LocationManager manager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isEnabled = manager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);


        } catch (Exception e) {
        }
        return isEnabled;
    }

    /**
     * Does nothing when offline. Results come back tagged ADDRESS_DETAILS to onSuccess, onFailure
     * or onErrorResponse, and exceptions are swallowed.
     */
    private void fetchAddress(double latitude, double longitude) {
        try {
            if (WeatherUtils.isNetworkAvailable(this)) {
                HttpRequester requester = new HttpRequester();
                requester.sendRequestWithType(UrlBuilder.buildGeocodeUrl(latitude, longitude),
                        "GET_ADDRESS_FROM_LAT_LNG", true,
                        this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        broadcastLocationFailure();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String item) {
        // A null or empty body, or another request type, ends here with no broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            CurrentLocation location = parseLocationResponse(response);
            if (location != null && !location.getResults().isEmpty()) {
                try {
                    // Only the first geocode result is used, for both the full and the short form.
                    String full_address = location.getResults().get(0).getFormatted_address();
                    String short_address = buildShortAddress(location.getResults().get(0));
                    String saveTitle = full_address;
                    if (!WeatherUtils.isShowFullAddress(context)) {
                        saveTitle = short_address;
                    }
                    Address address = new Address();
                    Geometry geometry = new Geometry(new com.calrevia.accurate.weather.forecast.radar.models.Location.Location(
                            lastLocation.getLatitude(), lastLocation.getLongitude()));
                    address.setFormatted_address(saveTitle);
                    address.setGeometry(geometry);
                    address.isCurrentAddress = true;
                    // Saved under the same key the receiver writes, so the newest result
                    // overwrites any earlier one.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    saveAddressAndNotify();

                    // The success broadcast carries no DETECT_LOCATION extra.
                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));

                    // "#.####" keeps at most four decimals and drops trailing zeros: 21.028511
                    // becomes "21.0285" and 105.8 stays "105.8".
                    DecimalFormat format = new DecimalFormat("#.####");
                    GeoPlace place = new GeoPlace();
                    place.latitude = format.format(lastLocation.getLatitude());
                    place.longitude = format.format(lastLocation.getLongitude());
                    place.full_address_name = full_address;
                    place.short_address_name = short_address;

                    CityRepository.saveGeoPlace(this, place);

                } catch (Exception ex) {
                    broadcastLocationFailure();
                }

            } else
                broadcastLocationFailure();

        }
    }

    /**
     * Joins the state-level name and ", country" in the order the components appear. For example,
     * ["Ontario" (administrative_area_level_1), "Canada" (country)] gives "Ontario, Canada". A
     * null address gives "", and an exception such as a null component list falls back to the full
     * formatted address.
     */
    private String buildShortAddress(AddressLocation address) {
        if (address == null)
            return "";

        String short_address = "";
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> components = address.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    builder.append(", ").append(components.get(i).long_name);
                }
            }
            short_address = builder.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            short_address = address.getFormatted_address();
        }
        return short_address;
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String message) {
        // Failures of other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationFailure();
        }
    }

    private void broadcastLocationFailure() {
        Intent intent = new Intent("com.droidteam.weather.location.service");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    /**
     * Parses in two steps, text to JsonObject and then to CurrentLocation. Malformed JSON returns
     * null, which onSuccess treats as a failure.
     */
    private CurrentLocation parseLocationResponse(String response) {
        CurrentLocation currentLocation = null;
        try {
            Gson mapper = new Gson();
            JsonObject info = mapper.fromJson(response, JsonObject.class);
            currentLocation = mapper.fromJson(info, new TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception ex) {
        }
        return currentLocation;
    }

    public void startAddressFetch() {
        fetchingAddress = true;
        startFetchService();
    }

    protected void startFetchService() {
        try {
            // The receiver and lastLocation travel as extras. A failed start is swallowed, and
            // fetchingAddress stays true until a later result clears it.
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.calrevia.accurate.weather.forecast.radar.RECEIVER", resultReceiver);
            intent.putExtra("com.calrevia.accurate.weather.forecast.radar.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Widgets are always refreshed. The notification alarm is only rescheduled when the
     * ongoing-notification preference is on.
     */
    public void saveAddressAndNotify() {
        WeatherUtils.refreshAllWidgets(context);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotificationAlarm();
        }
    }

    private void scheduleNotificationAlarm() {
        Intent in = new Intent(this, NotificationService.class);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for
        // NotificationService, so repeated calls do not leave an older one active.
        PendingIntent pi = PendingIntent.getService(this, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The first trigger is now and repeats every 30 minutes, waking the device. startService
        // also runs NotificationService immediately.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
        startService(new Intent(this, NotificationService.class));
    }

    /**
     * Receives the result of FetchAddressIntentService on the Handler passed in at onCreate.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared first, so a later onConnected does not repeat a lookup that has already
            // answered.
            fetchingAddress = false;
            String address = resultData.getString("com.calrevia.accurate.weather.forecast.radar.RESULT_DATA_KEY");
            // Without a fix there are no coordinates to save or to geocode over HTTP, so the
            // result is dropped.
            if (lastLocation != null) {
                // 0 means the geocoder found an address
                if (resultCode == 0) {
                    if (address != null && !address.isEmpty()) {
                        Address addressDetails = new Address();
                        addressDetails.setFormatted_address(address);
                        addressDetails.isCurrentAddress = true;
                        addressDetails.setGeometry(new Geometry(new com.calrevia.accurate.weather.forecast.radar.models.Location.Location(
                                lastLocation.getLatitude(), lastLocation.getLongitude())));

                        PreferenceHelper.saveObjectSPR(addressDetails, "KEY_OBJECT_ADDRESS", context);

                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        saveAddressAndNotify();
                    } else {
                        // A success code with an empty address still falls back to the HTTP
                        // reverse-geocode.
                        fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }

                } else {
                    DebugLog.loge("ERROR: " + address);
                    fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }


            }
        }
    }


}
