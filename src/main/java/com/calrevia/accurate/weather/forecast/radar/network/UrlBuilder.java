/*
 * Builds the request URLs for IP lookup, key fetch, geocoding, forecast and history. The IP lookup
 * URL is direct; every other builder writes a query of version, type, app_id and request, where
 * request is the target service URL carrying keyPlaceholder. The whole query is then encoded with
 * WeatherUtils.encodeParams and sent as the single param value to the proxy endpoint. The type
 * value differs by builder: 1 for the key, 4 for both geocode forms, 2 for forecast and 5 for
 * history.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class UrlBuilder {


    // Placeholder the proxy server replaces with the real service key.
    private static String keyPlaceholder = "TOH_KEY";

    public static String buildIpLookupUrl(String apiKey) {
        // The key is appended as-is without URL encoding; an empty key yields a URL ending in
        // "auth=".
        return "https://ipfind.co/me?auth=" + apiKey;
    }

    public static String buildApiKeyUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("version=1&");
        builder.append("type=1");
        builder.append("&app_id=").append("com.calrevia.accurate.weather.forecast.radar");
        // The target URL is embedded raw, with its own "?" and "=", inside the outer query; only
        // encodeParams, applied to the whole string, protects it.
        builder.append("&request=https://ipfind.co/me?auth=" + keyPlaceholder);

        String params = builder.toString();

        String encrypt = WeatherUtils.encodeParams(params);

        // Logs the query before encoding.
        DebugLog.logd("URL: " + builder.toString());

        // trim removes any leading or trailing whitespace the encoded value carries.
        return ("http://api.forecast-proxy.example/api.php?param=" + encrypt).trim();
    }

    public static String buildGeocodeUrl(double lat, double lon) {
        StringBuilder builder = new StringBuilder();

        builder.append("version=1&");
        builder.append("type=4");
        builder.append("&app_id=").append("com.calrevia.accurate.weather.forecast.radar");
        builder.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");

        // Doubles are written in Double.toString form, so 21.5 becomes "21.5" and 0.00001 becomes
        // "1.0E-5".
        builder.append("latlng=").append(lat).append(",").append(lon);
        builder.append("&key=" + keyPlaceholder);

        String params = builder.toString();

        String encrypt = WeatherUtils.encodeParams(params);

        DebugLog.logd("URL: " + builder.toString());

        return ("http://api.forecast-proxy.example/api.php?param=" + encrypt).trim();
    }

    public static String buildAddressGeocodeUrl(String address) {
        StringBuilder builder = new StringBuilder();

        builder.append("version=1&");
        builder.append("type=4");
        builder.append("&app_id=").append("com.calrevia.accurate.weather.forecast.radar");
        builder.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");

        // The address is URL-encoded so that spaces or "&" in it do not split the target query;
        // the coordinate builders pass numbers without encoding.
        builder.append("address=").append(WeatherUtils.urlEncode(address));
        builder.append("&key=" + keyPlaceholder);


        String params = builder.toString();

        String encrypt = WeatherUtils.encodeParams(params);

        DebugLog.logd("URL: " + builder.toString());

        return ("http://api.forecast-proxy.example/api.php?param=" + encrypt).trim();
    }

    public static String buildForecastUrl(double lat, double lon) {
        StringBuilder builder = new StringBuilder();

        builder.append("version=1&");
        builder.append("type=2");
        builder.append("&app_id=").append("com.calrevia.accurate.weather.forecast.radar");
        builder.append("&request=https://api.forecast.io/forecast/");

        // The key placeholder forms a path segment; lat 10.5 and lon -3.25 give "forecast/" +
        // keyPlaceholder + "/10.5,-3.25".
        builder.append(keyPlaceholder).append("/");
        builder.append(lat).append(",").append(lon);

        String params = builder.toString();

        String encrypt = WeatherUtils.encodeParams(params);

        DebugLog.logd("URL: " + builder.toString());

        return ("http://api.forecast-proxy.example/api.php?param=" + encrypt).trim();
    }

    public static String buildHistoryUrl(double lat, double lon, long time) {
        StringBuilder builder = new StringBuilder();

        builder.append("version=1&");
        builder.append("type=5");
        builder.append("&app_id=").append("com.calrevia.accurate.weather.forecast.radar");
        builder.append("&request=https://api.forecast.io/forecast/");

        builder.append(keyPlaceholder).append("/");
        builder.append(lat).append(",").append(lon);
        // time becomes a third comma-separated part after the coordinates and is written as the
        // caller passes it.
        builder.append(",").append(time);

        String params = builder.toString();

        String encrypt = WeatherUtils.encodeParams(params);

        DebugLog.logd("URL: " + builder.toString());

        return ("http://api.forecast-proxy.example/api.php?param=" + encrypt).trim();
    }


}
