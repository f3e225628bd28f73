/*
 * Latitude and longitude of a geocoding point, set once by the constructor and only read
 * afterwards.
 */
package com.calrevia.accurate.weather.forecast.radar.models.Location;

import java.io.Serializable;

/** A point of a geocoding result, in degrees. */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
