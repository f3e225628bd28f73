/*
 * Holds integer values for one bar; the constructor sets progress, min and max, while progressMax
 * stays 0 unless assigned directly.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int min = 0;
    public int max = 0;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
