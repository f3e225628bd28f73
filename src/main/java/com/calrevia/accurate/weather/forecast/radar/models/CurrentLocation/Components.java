/*
 * Holds one component's long and short names plus a list of type strings.
 */
package com.calrevia.accurate.weather.forecast.radar.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
