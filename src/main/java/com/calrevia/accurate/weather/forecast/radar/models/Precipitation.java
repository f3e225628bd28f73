/*
 * Enum of precipitation units, each carrying its short unit code as its value.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    public String getValue() {
        return value;
    }

    Precipitation(String s) {
        this.value = s;
    }

    /**
     * Builds display names in declaration order, mm then in, so a list index equals the unit's
     * ordinal() and a picked index maps back through values()[index].
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation item : Precipitation.values())
            list.add(WeatherUtils.getUnitName(context, item));
        return list;
    }
}
