package com.calrevia.accurate.weather.forecast.radar.models.weather;

/**
 * One day of a forecast: the data point of an hour, with the day's own sun, moon and temperature
 * range. moonPhase is the lunation fraction (0 to 1) kept as text.
 */
public class DataDay extends DataHour {
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
