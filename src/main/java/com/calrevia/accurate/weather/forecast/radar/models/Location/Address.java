/*
 * Serializable address with a private id, geometry and formatted text behind getters and setters,
 * plus public country, city and current-address fields. The two-argument constructor sets only the
 * formatted text and the ad-view flag and leaves geometry null, so an address built that way
 * carries no coordinates. The no-argument constructor leaves every field at its default, with id 0
 * and both flags false.
 */
package com.calrevia.accurate.weather.forecast.radar.models.Location;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private boolean isAdView = false;
    private Geometry geometry;
    private String formatted_address;
    public boolean isCurrentAddress = false;

    public Address(){
    }

    public Address(String formatted_address, boolean isAdView){
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }


    public String country = "";
    public String city = "";


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
