/*
 * Enum of wind-speed units whose value strings equal their constant names, so toString() and
 * getValue() return the same text; AppSettings stores WindSpeed.Kmh.toString(), which is "Kmh".
 */
package com.calrevia.accurate.weather.forecast.radar.models;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    public String getValue() {
        return value;
    }

    WindSpeed(String s) {
        this.value = s;
    }

    /**
     * Display names come out in declaration order, Mph at index 0 through Fts at index 4.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed item : WindSpeed.values())
            list.add(WeatherUtils.getUnitName(context, item));
        return list;
    }
}
