/*
 * Enum of pressure units with their short codes; getList turns each one into a display name
 * through WeatherUtils.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    public String getValue() {
        return value;
    }

    Pressure(String s) {
        this.value = s;
    }

    /**
     * The returned list follows declaration order, so index 2 holds hPa's name and equals
     * Pressure.hPa.ordinal().
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure item : Pressure.values())
            list.add(WeatherUtils.getUnitName(context, item));
        return list;
    }

}
