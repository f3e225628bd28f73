package com.calrevia.accurate.weather.forecast.radar.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/** A reverse-geocoding result: the address and its typed components. */
public class AddressLocation implements Serializable {
    private String formatted_address;
    public ArrayList<Components> address_components = new ArrayList<>();

    public String getFormatted_address() {
        return formatted_address;
    }
}
