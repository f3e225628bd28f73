package com.calrevia.accurate.weather.forecast.radar.widgets.hourly;

/**
 * One row of a widget's hourly or daily list. time is in milliseconds.
 */
public class HourlyForecastItem {
    public String icon;
    public long time;
    public double temperature;
    public double temperatureMax;
    public double temperatureMin;
}
