package com.calrevia.accurate.weather.forecast.radar.util;

/**
 * Two-letter codes of the countries whose city list ships as the asset "Cities_" + code.
 */
public class CountryLists {
    public static String[] codes = new String[]{"US", "GB", "IN", "VN", "FR"};
}
