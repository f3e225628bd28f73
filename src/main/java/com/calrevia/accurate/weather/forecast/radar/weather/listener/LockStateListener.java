package com.calrevia.accurate.weather.forecast.radar.weather.listener;

/**
 * Told when the lock screen is switched on or off; source names the control that did it.
 */
public interface LockStateListener {
    void onLockStateChanged(boolean isOn, String source);
}
