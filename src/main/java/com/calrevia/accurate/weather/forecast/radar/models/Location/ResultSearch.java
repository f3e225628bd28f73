package com.calrevia.accurate.weather.forecast.radar.models.Location;

import java.util.List;

/** A geocoding answer: its results are read as saved places. */
public class ResultSearch {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
