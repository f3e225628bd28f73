package com.calrevia.accurate.weather.forecast.radar.weather.customview;

import android.support.v4.view.ViewPager;

import com.calrevia.accurate.weather.forecast.radar.adapter.ForecastPagerAdapter;
import com.calrevia.accurate.weather.forecast.radar.custom.CustomViewPager;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;

import java.util.ArrayList;

/**
 * Loads the place of the page that gets selected, and makes the home pager go round: with more than one
 * place, page 0 and the last page are copies of the last and the first place, and once a swipe
 * ends on one of them the pager moves without animation to the page of the place itself.
 */
public class PagerScrollListener implements ViewPager.OnPageChangeListener {

    private final CustomViewPager viewPager;
    private final ForecastPagerAdapter pagerAdapter;
    private final ArrayList<Address> addresses;

    public PagerScrollListener(CustomViewPager viewPager, ForecastPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Posted, so that a page selected right after the pager is set up is loaded once the pager has made it.
        viewPager.post(() -> pagerAdapter.setFragmentAddress(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int size = addresses.size();
        if (state != ViewPager.SCROLL_STATE_IDLE || size < 2) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            viewPager.setCurrentItem(size, false);
        } else if (position == size + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
