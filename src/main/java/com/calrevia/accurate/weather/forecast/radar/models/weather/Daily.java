/*
 * Holds a forecast's days; the list starts empty rather than null.
 */
package com.calrevia.accurate.weather.forecast.radar.models.weather;

import java.util.ArrayList;

public class Daily {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
