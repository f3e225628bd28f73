/*
 * Marker interface for content layouts; it narrows ActivityView without adding any methods.
 */
package com.calrevia.accurate.weather.forecast.radar.base;

public interface ContentView extends ActivityView {

}
