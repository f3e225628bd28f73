package com.calrevia.accurate.weather.forecast.radar.weather.indicator;

/**
 * Lets a page's scrolling content keep the touch from the pager that owns the page.
 */
public interface PageIndicator {
    void disallowPagerIntercept();
}
