/*
 * Describes one radar type entry: title and type strings plus two int icon values, one for the
 * normal state and one for the active state.
 */
package com.calrevia.accurate.weather.forecast.radar.models.radar;

public class RadarType {
    public String title = "";
    public String type = "";
    public int icon = 0;
    public int iconActive = 0;

    public RadarType(String title, String type, int icon, int iconActive){
        this.title =  title;
        this.type =  type;
        this.icon =  icon;
        this.iconActive =  iconActive;
    }
}
