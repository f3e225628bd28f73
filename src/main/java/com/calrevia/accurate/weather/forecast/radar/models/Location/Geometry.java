package com.calrevia.accurate.weather.forecast.radar.models.Location;

import java.io.Serializable;

/** The "geometry" object of a geocoding result. */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
