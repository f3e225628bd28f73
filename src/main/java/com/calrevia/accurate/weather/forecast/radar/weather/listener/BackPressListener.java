package com.calrevia.accurate.weather.forecast.radar.weather.listener;

import android.view.View;

/**
 * Receives a tap on a row of a list; the adapters pass the row view and its position.
 */
public interface BackPressListener {
    void onItemClick(View view, int position, boolean longPress);
}
