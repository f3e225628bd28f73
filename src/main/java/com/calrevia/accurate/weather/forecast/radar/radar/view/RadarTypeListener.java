/*
 * Callback that reports which radar type entry was tapped.
 */
package com.calrevia.accurate.weather.forecast.radar.radar.view;

import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeClicked(RadarType radarType);
}
