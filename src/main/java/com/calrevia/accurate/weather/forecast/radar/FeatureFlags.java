/*
 * Holds build switches as static booleans parsed from fixed strings, so featureAlpha and testAds
 * are false and adsEnabled is true.
 */
package com.calrevia.accurate.weather.forecast.radar;

public final class FeatureFlags {

    public static final boolean featureAlpha = Boolean.parseBoolean("false");

    public static final boolean adsEnabled = Boolean.parseBoolean("true");

    public static final boolean testAds = Boolean.parseBoolean("false");
}
