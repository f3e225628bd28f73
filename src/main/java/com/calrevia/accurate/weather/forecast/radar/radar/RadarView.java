/*
 * Callbacks RadarPresenter uses to send the address, unit settings and radar URL or HTML to the
 * screen; it also receives radar-type selections.
 */
package com.calrevia.accurate.weather.forecast.radar.radar;

import com.calrevia.accurate.weather.forecast.radar.base.BaseView;
import com.calrevia.accurate.weather.forecast.radar.models.AppSettings;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;

public interface RadarView extends BaseView, RadarTypeListener {
    void onAddressLoaded(Address address);

    void onSettingsLoaded(AppSettings settings);

    void onUrlReady(String url);
}
