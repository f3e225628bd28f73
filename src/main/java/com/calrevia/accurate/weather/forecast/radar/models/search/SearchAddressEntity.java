/*
 * Serializable single search hit with address and country names and coordinates defaulting to 0.0.
 */
package com.calrevia.accurate.weather.forecast.radar.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {

    public String address_name = "";
    public String country_name = "";
    public double latitude = 0.0;
    public double longitude = 0.0;
}
