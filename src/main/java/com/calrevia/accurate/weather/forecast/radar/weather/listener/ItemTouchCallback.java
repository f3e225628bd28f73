package com.calrevia.accurate.weather.forecast.radar.weather.listener;

import android.view.View;

/**
 * Receives the start of a touch on an item of a strip, with the item's position.
 */
public interface ItemTouchCallback {
    void onItemTouch(View view, int position);
}
