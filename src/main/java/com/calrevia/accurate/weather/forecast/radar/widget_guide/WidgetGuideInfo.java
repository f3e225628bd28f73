package com.calrevia.accurate.weather.forecast.radar.widget_guide;

/**
 * Title and icon resource ids plus text. The constructor takes text before iconRes.
 */
public class WidgetGuideInfo {

    public int titleRes;
    public int iconRes;
    public String text;

    public WidgetGuideInfo(int titleRes, String text, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.text = text;
    }
}
