package com.calrevia.accurate.weather.forecast.radar.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming too soon after the one before it.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 1000;
    private long lastClickTime = -MIN_INTERVAL_MS;

    public abstract void onDebouncedClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(view);
    }
}
