/*
 * Serializable set of boolean user options for clock format, Fahrenheit, lock screen and two
 * notification kinds, all false by default.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

import java.io.Serializable;

public class Settings  implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public  boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;
}
