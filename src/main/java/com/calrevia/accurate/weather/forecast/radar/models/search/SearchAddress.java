/*
 * Serializable search result set: a key string and a list of entities that is null until assigned.
 */
package com.calrevia.accurate.weather.forecast.radar.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
