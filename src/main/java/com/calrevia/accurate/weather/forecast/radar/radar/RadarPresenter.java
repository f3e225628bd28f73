/*
 * Supplies RadarActivity with the address, unit settings and radar URL through the RadarView
 * callbacks. refresh runs updateSettings and then loadAddress, which looks up the Address by name,
 * reports it, stores its coordinates and loads the URL. loadRadarUrl rebuilds the settings each
 * time and builds the URL from the saved radar type and the stored coordinates, which stay 0,0
 * until an address has loaded. The settings and URL callbacks check that a view is attached first.
 */
package com.calrevia.accurate.weather.forecast.radar.radar;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.base.Presenter;
import com.calrevia.accurate.weather.forecast.radar.radarlayers.RadarProvider;
import com.calrevia.accurate.weather.forecast.radar.database.ApplicationModules;
import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;
import com.calrevia.accurate.weather.forecast.radar.models.AppSettings;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends Presenter<RadarView> {
    private String addressName = "";
    private AppSettings settings;
    /**
     * Coordinates stay 0 until loadAddress finds an address.
     */
    private double latitude = 0;
    private double longitude = 0;
    private int unitCode = 0;
    private Context context;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    public RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void clearView() {
        super.clearView();
    }

    public void refresh() {
        updateSettings();
        loadAddress();
    }

    /**
     * The view is told about the address even when it is null; the URL is loaded only for a
     * non-null address. Any exception, including one thrown by the view, is logged and the load is
     * skipped.
     */
    public void loadAddress() {
        try {
            Address address = ApplicationModules.getAddressByName(context, addressName);
            getView().onAddressLoaded(address);
            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                loadRadarUrl();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Refreshes settings first so the view gets current units before the URL. The URL uses the
     * radar type saved in preferences.
     */
    public void loadRadarUrl() {
        updateSettings();
        String url = RadarProvider.buildRadarUrl(context, PreferenceHelper.getRadarType(context), latitude, longitude);
        if (getView() != null) {
            getView().onUrlReady(url);
        }
    }

    /**
     * Temperature is F or C based on WeatherUtils; wind speed comes from the WIND_SPEED_UNIT
     * preference, with Kmh as the default.
     */
    private void updateSettings() {
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        }else{
            temperatureUnit = "C";
        }
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        if (getView() != null) {
            getView().onSettingsLoaded(settings);
        }
    }

}
