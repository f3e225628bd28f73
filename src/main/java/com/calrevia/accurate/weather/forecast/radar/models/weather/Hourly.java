/*
 * Holds a forecast's hours; the list starts empty rather than null.
 */
package com.calrevia.accurate.weather.forecast.radar.models.weather;

import java.util.ArrayList;

public class Hourly {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
