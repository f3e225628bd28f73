/*
 * Serializable city entry with names, latitude and longitude doubles, and a selected flag; its
 * fields match FamousCity one for one.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

import java.io.Serializable;

public class LocalCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";

    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean  selected = false;
}
