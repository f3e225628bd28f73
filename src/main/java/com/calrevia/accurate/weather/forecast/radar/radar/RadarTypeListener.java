/*
 * Callback that receives the RadarType picked from the radar-type menu.
 */
package com.calrevia.accurate.weather.forecast.radar.radar;

import com.calrevia.accurate.weather.forecast.radar.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
