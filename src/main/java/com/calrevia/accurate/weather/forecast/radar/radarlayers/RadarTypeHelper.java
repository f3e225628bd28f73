/*
 * Builds map-embed addresses for the Dark Sky layers. getRadarTypes lists eleven layers keyed by
 * DarkSkyLayer names. For one such key, RadarProvider calls layerKeyOf to get the lower-case field
 * name, getUnitSuffix to pick a unit suffix from stored settings, and buildDarkSkyUrl to join
 * field, coordinates and unit into the embed address.
 */
package com.calrevia.accurate.weather.forecast.radar.radarlayers;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.models.Precipitation;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeHelper {

    /**
     * Tests each constant in turn and returns the field name for the first match. Any unknown key,
     * including a WindyLayer name such as WIND, falls back to "temperature". A null key throws
     * NullPointerException.
     */
    public static String layerKeyOf(String layerType) {
        if (layerType.equals(DarkSkyLayer.TEMPERATURE.toString())) return "temperature";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.APPARENT_TEMPERATURE.toString()))
            return "apparent_temperature";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.RADAR.toString())) return "radar";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.PRECIPITATION_RATE.toString()))
            return "precipitation_rate";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.WIND_SPEED.toString()))
            return "wind_speed";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.WIND_GUST.toString()))
            return "wind_gust";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.DEW_POINT.toString()))
            return "dew_point";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.UV_INDEX.toString()))
            return "uv_index";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.SEA_LEVEL_PRESSURE.toString()))
            return "sea_level_pressure";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.OZONE.toString())) return "ozone";
        if (layerType.equalsIgnoreCase(DarkSkyLayer.EMOJI.toString())) return "emoji";
        return "temperature";
    }

    /**
     * Builds a new list on each call, in DarkSkyLayer order. Each entry pairs a localised label,
     * the constant's name as its key (the form layerKeyOf and getUnitSuffix compare against), and
     * an idle and an active icon drawable.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> items = new ArrayList<>();
        items.add(new RadarType(context.getString(R.string.lbl_temperature), DarkSkyLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        items.add(new RadarType(context.getString(R.string.lbl_fell_live), DarkSkyLayer.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));
        items.add(new RadarType(context.getString(R.string.lbl_radar), DarkSkyLayer.RADAR.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        items.add(new RadarType(context.getString(R.string.lbl_forecast), DarkSkyLayer.PRECIPITATION_RATE.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        items.add(new RadarType(context.getString(R.string.lbl_wind_speed), DarkSkyLayer.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        items.add(new RadarType(context.getString(R.string.lbl_wind_gust), DarkSkyLayer.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        items.add(new RadarType(context.getString(R.string.lbl_dew_point), DarkSkyLayer.DEW_POINT.toString(), R.drawable.ic_swell, R.drawable.ic_swell_active));
        items.add(new RadarType(context.getString(R.string.lbl_index_uv), DarkSkyLayer.UV_INDEX.toString(), R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        items.add(new RadarType(context.getString(R.string.lbl_msl_pressure), DarkSkyLayer.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        // replaceAll takes a regex, so "\\:" matches a literal colon and every colon is removed
        // from the label, e.g. "Ozone:" becomes "Ozone".
        items.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""), DarkSkyLayer.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        items.add(new RadarType(context.getString(R.string.lbl_emoji), DarkSkyLayer.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));
        return items;
    }

    /**
     * Gives the defaultUnits value. Temperature and dew point layers give "_f" or "_c" from the
     * Fahrenheit setting. Wind layers give "_mph" only for a stored Mph unit, else "_kmph". Radar and
     * precipitation give "_mmph" only for mm, else "_inph". Every other layer, UV index and ozone
     * included, gets "_hpa".
     */
    public static String getUnitSuffix(Context context, String layerType) {
        if (layerType.equalsIgnoreCase(DarkSkyLayer.TEMPERATURE.toString())
                || layerType.equalsIgnoreCase(DarkSkyLayer.APPARENT_TEMPERATURE.toString())
                || layerType.equalsIgnoreCase(DarkSkyLayer.DEW_POINT.toString())) {
            return WeatherUtils.isFahrenheit(context) ? "_f" : "_c";

        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.WIND_SPEED.toString())
                || layerType.equalsIgnoreCase(DarkSkyLayer.WIND_GUST.toString())) {
            // When no unit is stored, the default Kmh yields "_kmph". The comparison ignores case,
            // so a stored "mph" also gives "_mph".
            String units = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            return units.equalsIgnoreCase(WindSpeed.Mph.toString()) ? "_mph" : "_kmph";

        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.RADAR.toString())
                || layerType.equalsIgnoreCase(DarkSkyLayer.PRECIPITATION_RATE.toString())) {
            // When no unit is stored, the default mm yields "_mmph".
            String units = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
            return units.equalsIgnoreCase(Precipitation.mm.toString()) ? "_mmph" : "_inph";

        } else {
            return "_hpa";
        }
    }

    public static String buildDarkSkyUrl(String layerTypeKey, double lat, double lon, String units) {

        StringBuilder embed = new StringBuilder("https://maps.darksky.net/");

        try {
            embed.append("@").append(layerTypeKey);
            // StringBuilder.append(double) uses Double.toString, so 51.0 is written as "51.0" and
            // a value below 0.001, such as 0.0001, is written in exponent form as "1.0E-4".
            embed.append(",").append(lat);
            embed.append(",").append(lon);
            embed.append(",").append("7.js");

            embed.append("?embed=true&timeControl=false&fieldControl=false");
            embed.append("&defaultField=").append(layerTypeKey);
            embed.append("&defaultUnits=").append(units);

        } catch (Exception ignore) {
        }

        return embed.toString().trim();
    }


    /**
     * Each constant's name is itself the layer key, because toString of an enum constant returns
     * its name, e.g. UV_INDEX. getRadarTypes stores these names and the other methods compare
     * against them.
     */
    enum DarkSkyLayer {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }
}
