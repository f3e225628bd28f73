/*
 * Holds two fixed lists of two-letter country codes as interface constants, which are implicitly
 * public static final.
 */
package com.calrevia.accurate.weather.forecast.radar.util;

public interface CountryCodes {
    public static String[] windyCountryCodes = new String[]{"BS", "BZ", "KY", "PW", "US"};
    String[] imperialCountryCodes = new String[]{"GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM"};
}
