package com.calrevia.accurate.weather.forecast.radar.widget_guide;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.List;

/**
 * Pages come from the list passed in, which is shared with the guide fragment.
 */
public class GuidePagerAdapter extends s {

    List<WidgetGuideStep> steps;

    public GuidePagerAdapter(n fragmentManager, List<WidgetGuideStep> steps) {
        super(fragmentManager);
        this.steps = steps;
    }

    @Override
    public i a(int i) {
        // Each request builds a new page from the step at that index.
        return PagerWidgetGuideItem.newInstance(steps.get(i));
    }

    @Override
    public int b() {
        return steps.size();
    }
}
