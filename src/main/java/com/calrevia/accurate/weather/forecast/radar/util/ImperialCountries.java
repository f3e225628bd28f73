package com.calrevia.accurate.weather.forecast.radar.util;

/**
 * Date patterns (SimpleDateFormat) offered in the unit settings besides the system format.
 */
public class ImperialCountries {

    public static String[] dateFormats = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "MM-dd-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "EEE, MMM dd, yyyy"
    };
}
