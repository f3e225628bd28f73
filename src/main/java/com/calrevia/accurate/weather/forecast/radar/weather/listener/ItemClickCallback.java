package com.calrevia.accurate.weather.forecast.radar.weather.listener;

import android.view.View;

/**
 * Receives a tap on an item of a strip.
 */
public interface ItemClickCallback {
    void onItemClick(View view, boolean longPress);
}
