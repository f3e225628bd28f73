/*
 * Produces the Windy map variant. getWindyRadarTypes lists eight layers keyed by WindyLayer names.
 * windyLayerKey and windyUnit turn a key and the stored unit settings into an overlay id and a
 * metric. buildWindyHtml writes both, with the coordinates and the static map size, into an HTML
 * page that loads Windy's boot script. getWindyRadarLabel gives the list's label for a single key,
 * and buildWindyOverlayScript gives only the overlay-switching JavaScript.
 */
package com.calrevia.accurate.weather.forecast.radar.radarlayers;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.R;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.calrevia.accurate.weather.forecast.radar.models.Pressure;
import com.calrevia.accurate.weather.forecast.radar.models.WindSpeed;
import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class WindyRadarHelper {

    /**
     * Pixel size written into the #windyty CSS rule. Both fields are static, so a value set before
     * buildWindyHtml applies to every page built after it; the defaults are 360 by 560.
     */
    public static int mapWidth = 360;
    public static int mapHeight = 560;

    /**
     * Maps a WindyLayer name to the id passed to W.setOverlay. HUMIDITY becomes "rh", which
     * buildWindyHtml also tests to choose the level. Unknown keys give "temp", and a null key
     * throws.
     */
    public static String windyLayerKey(String layerTypeKey) {
        if (layerTypeKey.equals(WindyLayer.WIND.toString())) return "wind";
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.RAIN_SNOW.toString())) return "rain";
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString())) return "temp";
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.CLOUDS.toString())) return "clouds";
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.HUMIDITY.toString())) return "rh";
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.PRESSURE.toString())) return "pressure";
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.WAVES.toString())) return "waves";
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.CURRENTS.toString())) return "currents";
        return "temp";
    }

    /**
     * Returns the string handed to setMetric. Temperature follows the Fahrenheit setting. Wind
     * gives "mph" only for a stored Mph, compared ignoring case; otherwise it gives "km/h",
     * including when nothing is stored and the default Kmh is read.
     */
    public static String windyUnit(Context context, String layerTypeKey) {
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString()))
            return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";

        if (layerTypeKey.equalsIgnoreCase(WindyLayer.WIND.toString())) {
            String units = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            return units.equalsIgnoreCase(WindSpeed.Mph.toString()) ? "mph" : "km/h";
        }

        if (layerTypeKey.equalsIgnoreCase(WindyLayer.PRESSURE.toString())) {
            String units = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
            // A stored mmHg or inHg is returned in that spelling. The default mbar, and any other
            // stored value, give "hPa".
            return units.equalsIgnoreCase(Pressure.mmHg.toString()) ? "mmHg" : units.equalsIgnoreCase(Pressure.inHg.toString()) ? "inHg" : "hPa";
        }

        if (layerTypeKey.equalsIgnoreCase(WindyLayer.CLOUDS.toString())) {
            String units = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            return units.equalsIgnoreCase(WindSpeed.Mph.toString()) ? "in" : "mm";
        }

        // Wave height follows the stored wind speed unit: Mph gives "ft", and anything else gives
        // "m".
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.WAVES.toString())) {
            String units = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            return units.equalsIgnoreCase(WindSpeed.Mph.toString()) ? "ft" : "m";
        }

        return "hPa";
    }

    /**
     * Eight entries, one per WindyLayer in enum order. Keys are the constant names that
     * windyLayerKey, windyUnit and getWindyRadarLabel compare against. The wind and humidity
     * labels have colons stripped, the same way getWindyRadarLabel strips them, so a label looked
     * up by key equals the one in this list.
     */
    public static List<RadarType> getWindyRadarTypes(Context context) {
        List<RadarType> items = new ArrayList<>();
        items.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), WindyLayer.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        items.add(new RadarType(context.getString(R.string.lbl_rain_snow), WindyLayer.RAIN_SNOW.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        items.add(new RadarType(context.getString(R.string.settings_temperature), WindyLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        items.add(new RadarType(context.getString(R.string.lbl_clouds), WindyLayer.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        items.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), WindyLayer.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        items.add(new RadarType(context.getString(R.string.lbl_pressure), WindyLayer.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        items.add(new RadarType(context.getString(R.string.lbl_waves), WindyLayer.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));
        items.add(new RadarType(context.getString(R.string.lbl_currents), WindyLayer.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));
        return items;
    }

    /**
     * Uses the same string resources and colon stripping as getWindyRadarTypes. An unknown key
     * gives an empty string rather than a fallback label.
     */
    public static String getWindyRadarLabel(Context context, String layerTypeKey) {
        if (layerTypeKey.equals(WindyLayer.WIND.toString()))
            return context.getString(R.string.wind).replaceAll("\\:", "");
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.RAIN_SNOW.toString()))
            return context.getString(R.string.lbl_rain_snow);
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString()))
            return context.getString(R.string.settings_temperature);
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.CLOUDS.toString()))
            return context.getString(R.string.lbl_clouds);
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.HUMIDITY.toString()))
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.PRESSURE.toString()))
            return context.getString(R.string.lbl_pressure);
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.WAVES.toString()))
            return context.getString(R.string.lbl_waves);
        if (layerTypeKey.equalsIgnoreCase(WindyLayer.CURRENTS.toString()))
            return context.getString(R.string.lbl_currents);

        return "";
    }

    /**
     * Returns page content, not an address, so the caller must load it as HTML. The page sets
     * windytyInit with the coordinates and zoom 7, and Windy's boot script then calls
     * windytyMain(map), which sets the overlay, its metric and the level. radar_type and units are
     * pasted into JavaScript string literals unchanged, so they must be plain ids such as those
     * windyLayerKey and windyUnit return.
     */
    public static String buildWindyHtml(String radar_type, double lat, double lon, String units) {
        DebugLog.loge("radar_type: " + radar_type);

        // Only humidity is drawn at another level. For example, HUMIDITY becomes "rh", which gives
        // W.setLevel('550h'); every other overlay gets 'surface'.
        String level = radar_type.equals("rh") ? "550h" : "surface";

        return "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + mapHeight + "px; width: " + mapWidth + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + lat + ", lon: " + lon + ", zoom: 7,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('" + radar_type + "');\n" +
                "\t\tW.overlays." + radar_type + ".setMetric('" + units + "');\n" +
                "\t\tW.setLevel('" + level + "');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
    }

    /**
     * Returns only the overlay and metric calls, with no level call and no page around them. It is
     * usable only in a page where W is already defined, and its arguments follow the same rule as
     * in buildWindyHtml.
     */
    public static String buildWindyOverlayScript(String radar_type, String units) {
        return "W.setOverlay('" + radar_type + "');\n" +
                "W.overlays." + radar_type + ".setMetric('" + units + "');\n";
    }


    /**
     * Public, unlike DarkSkyLayer. toString returns the constant name, e.g. RAIN_SNOW, which this
     * class uses as the layer key throughout.
     */
    public enum WindyLayer {
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

}
