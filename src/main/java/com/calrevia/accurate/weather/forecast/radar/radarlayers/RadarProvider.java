/*
 * Picks one of two radar back ends from the static useWindy flag and forwards each call to that
 * back end's helper. With the flag true, buildRadarUrl returns a whole HTML page from
 * WindyRadarHelper. With it false, it returns a map address from RadarTypeHelper.
 */
package com.calrevia.accurate.weather.forecast.radar.radarlayers;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;

import java.util.List;

public class RadarProvider {

    /**
     * Read on every call, so changing it switches both methods at once. A key taken from one
     * helper's list maps correctly only through that same helper; a WindyLayer key given to
     * RadarTypeHelper falls back to temperature.
     */
    public static boolean useWindy = true;


    public static List<RadarType> getProviderRadarTypes(Context context) {
        if (useWindy) {
            return WindyRadarHelper.getWindyRadarTypes(context);
        } else {
            return RadarTypeHelper.getRadarTypes(context);
        }
    }

    public static String buildRadarUrl(Context context, String layerTypeKey, double lat, double lon) {
        if (useWindy) {
            String radar_type = WindyRadarHelper.windyLayerKey(layerTypeKey);
            String units = WindyRadarHelper.windyUnit(context, layerTypeKey);

            return WindyRadarHelper.buildWindyHtml(radar_type, lat, lon, units);

        } else {
            String radar_type = RadarTypeHelper.layerKeyOf(layerTypeKey);
            String units = RadarTypeHelper.getUnitSuffix(context, layerTypeKey);

            return RadarTypeHelper.buildDarkSkyUrl(radar_type, lat, lon, units);
        }
    }

}
