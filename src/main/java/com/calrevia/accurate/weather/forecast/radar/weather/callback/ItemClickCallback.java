package com.calrevia.accurate.weather.forecast.radar.weather.callback;

import android.view.View;

/**
 * Receives clicks on the action views of the lock screen pages.
 */
public interface ItemClickCallback {
    void onActionClick(View view, boolean isLong);
}
