/*
 * Refreshes home-screen widgets for one saved address as queued work. onHandleWork reads the
 * address id from a refresh intent and posts refreshWidget to a Handler. refreshWidget then only
 * redraws, asks for the device location, reuses weather cached under 30 minutes, or starts a
 * WeatherFetcher with this service as callback. onSuccess stores fetched weather under the tag and
 * redraws, or turns an IP-based location reply into a current address and re-enters refreshWidget.
 * onFailure marks the address as loading when nothing is cached, and both it and updateWidgets use
 * the address field set in onHandleWork.
 */
package com.calrevia.accurate.weather.forecast.radar.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.network.LocationFinder;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherCallback;
import com.calrevia.accurate.weather.forecast.radar.network.RequestType;
import com.calrevia.accurate.weather.forecast.radar.network.WeatherFetcher;
import com.calrevia.accurate.weather.forecast.radar.util.PermissionHelper;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Geometry;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Location;
import com.calrevia.accurate.weather.forecast.radar.models.LocationNetwork;
import com.calrevia.accurate.weather.forecast.radar.models.weather.WeatherEntity;
import com.calrevia.accurate.weather.forecast.radar.widgets.WidgetHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements WeatherCallback {
    private Address address;
    private Context context;
    private LocationFinder locationFinder;
    /**
     * Created along with the service object, so posted work runs on the looper of the thread that
     * built the service, not on the JobIntentService worker thread.
     */
    private Handler handler = new Handler();

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService needs one fixed job id for all work queued to a class, so every enqueue
        // here passes 114.
        enqueueWork(context, WidgetService.class, 114, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle bundle = intent.getExtras();
                // Only intents that carry this key and a non-null ADDRESS_ID do anything; all
                // others end without effect.
                if (bundle.containsKey("com.calrevia.accurate.weather.forecast.radarWIDGET_REFRESH")) {
                    String addressId = bundle.getString("ADDRESS_ID");
                    if (addressId != null) {
                        // The field is kept for updateWidgets and onFailure, while the posted
                        // lambda looks the address up again by name.
                        address = ApplicationModules.getAddressByName(this, addressId);
                        // onHandleWork returns right after posting, so the job can finish before
                        // refreshWidget runs.
                        handler.post(() -> refreshWidget(ApplicationModules.getAddressByName(this, addressId)));
                    }
                }
            } catch (Exception e) {
                // Errors while reading extras are logged and not rethrown, so the job still
                // completes.
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // One finder per service instance; refreshWidget uses it only for a current-location
        // address without geometry.
        locationFinder = new LocationFinder(this);
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }

    private void updateWidgets() {
        try {
            // Uses the field, not a parameter, so it redraws for the address last set in
            // onHandleWork.
            String addressId = ApplicationModules.getAddressId(address);

            WidgetHelper.clearWidgetAddress(addressId);
            WeatherUtils.refreshAllWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An offline device or a null address only redraws, and so does shouldRefreshWidgets returning
     * false. Otherwise a current-location address without geometry starts a location lookup, and
     * any other address uses its coordinates.
     */
    public void refreshWidget(Address address) {

        if (UtilsLib.isNetworkConnect(context) && address != null) {
            DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());

            if (!WeatherUtils.shouldRefreshWidgets(context)) {
                updateWidgets();
            } else {
                // refresh Current Location
                if (address.isCurrentAddress && address.getGeometry() == null) {
                    // findLocation runs whether or not permission is held; LocationService starts
                    // only with location permission. Widgets are not redrawn in this branch.
                    locationFinder.findLocation(context);
                    if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                        Intent serviceIntent = new Intent(context, LocationService.class);
                        context.startService(serviceIntent);
                    }
                } else {
                    double lat = address.getGeometry().getLocation().getLat();
                    double lng = address.getGeometry().getLocation().getLng();
                    WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));

                    // If either coordinate is exactly 0, both the cache path and the fetch are
                    // skipped and nothing is redrawn.
                    if (lat != 0 && lng != 0) {
                        // The limit is 1,800,000 ms: data saved 20 minutes ago only schedules a
                        // redraw 3 seconds later, while data 40 minutes old or missing starts a
                        // fetch.
                        if (weatherData != null && (System.currentTimeMillis() - weatherData.getUpdatedTime()) < 1000 * 60 * 30) {
                            handler.postDelayed(() -> updateWidgets(), 3000);
                        } else {
                            WeatherFetcher weatherFetcher = new WeatherFetcher(this);
                            weatherFetcher.setAddress(ApplicationModules.getAddressId(address));
                            weatherFetcher.fetchWeatherIfStale(lat, lng, 0);
                        }
                    }
                }
            }
        } else {
            updateWidgets();
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // The tag passed to the callback is the storage key here, not the address field.
                ApplicationModules.getInstants().saveWeatherData(context, tag, weatherEntity);
                WidgetHelper.clearWidgetAddress(tag);
                // Redraw is delayed by 1 second through the Handler, after the save above.
                handler.postDelayed(() -> WeatherUtils.refreshAllWidgets(context), 1000);

                // The tag leaves the loading set that onFailure adds to; a tag not in the set is
                // left alone.
                if (WidgetHelper.loadingAddressIds.contains(tag)) {
                    WidgetHelper.loadingAddressIds.remove(tag);
                }
            }
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // Null when parsing fails; getCity then throws inside the try below, so the address
            // gets the txt_advertisement text, no geometry and no save.
            LocationNetwork locationNetwork = parseNetworkLocation(response);
            Address addressTemp = new Address();
            addressTemp.isCurrentAddress = true;

            try {
                addressTemp.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                addressTemp.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // Saved under KEY_OBJECT_ADDRESS only when every field was read without an
                // exception.
                PreferenceHelper.saveObjectSPR(addressTemp, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception ex) {
                addressTemp.setFormatted_address(context.getString(R.string.txt_advertisement));
            }

            WeatherUtils.refreshAllWidgets(context);
            // After a failed parse the address has isCurrentAddress true and no geometry, so when
            // online and due for refresh this goes to the location-lookup branch again.
            refreshWidget(addressTemp);
        }
    }

    /**
     * Parses to a JsonObject and then maps it to LocationNetwork; any exception is printed and
     * null is returned.
     */
    private LocationNetwork parseNetworkLocation(String response) {
        LocationNetwork location = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            location = gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return location;
    }

    @Override
    public void onFailure(RequestType requestType, int responseCode, String addressId) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // Looks up cached data through the address field, not the addressId argument; when
            // none exists that id joins loadingAddressIds until onSuccess removes it.
            if (ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address)) == null) {
                WidgetHelper.loadingAddressIds.add(ApplicationModules.getAddressId(address));
            }

            updateWidgets();
        }
    }

}
