/*
 * Supplies the guide pager with one PagerWidgetGuideItem per step, built on demand from the step
 * at that position. It keeps the caller's list rather than a copy, so its count follows that
 * list's size.
 */
package com.calrevia.accurate.weather.forecast.radar.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    List<WidgetGuideStep> steps;

    public GuidePagerAdapter(FragmentManager fragmentManager, List<WidgetGuideStep> steps) {
        super(fragmentManager);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int i) {
        return PagerWidgetGuideItem.newInstance(steps.get(i));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
