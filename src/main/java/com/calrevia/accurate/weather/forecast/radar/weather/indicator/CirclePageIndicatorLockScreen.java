package com.calrevia.accurate.weather.forecast.radar.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen and the widget guide: the home pager's dots, in colours of
 * their own.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }
}
