/*
 * Holds the chosen temperature and wind-speed units as strings; the constructor overwrites both
 * field defaults.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = WindSpeed.Kmh.toString();

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
