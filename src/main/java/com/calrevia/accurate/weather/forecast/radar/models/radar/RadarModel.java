/*
 * Holds a minimum and a maximum temperature as ints, both set by the one constructor.
 */
package com.calrevia.accurate.weather.forecast.radar.models.radar;

public class RadarModel {
    public int minTemperature;

    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
