/*
 * Wraps the support ViewPager so swiping can be switched off and page changes cannot throw to the
 * caller. Both touch methods return false while pagingEnabled is false, and otherwise defer to the
 * parent under the same child and adapter checks. Both setCurrentItem overloads log and swallow
 * any exception from the parent.
 */
package com.calrevia.accurate.weather.forecast.radar.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    /**
     * Starts true; it gates only touch handling, not setCurrentItem.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean b) {
        pagingEnabled = b;
    }

    @Override
    public void setCurrentItem(int item) {
        // A failure is passed to DebugLog.loge and dropped, so the caller gets no sign that the
        // page did not change.
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Consumes a touch only when paging is on, there is at least one child, and the adapter is
     * absent or its getCount() is nonzero. Any exception counts as not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                if (this.getChildCount() != 0) {
                    if (this.getAdapter() == null || this.getAdapter().getCount() != 0) {
                        return super.onTouchEvent(event);
                    } else {
                        return false;
                    }
                }
                return false;
            }catch (Exception ignored){
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Mirrors the checks in onTouchEvent; returning false leaves gestures to the child views,
        // so they still get scrolls and taps while paging is off.
        if (pagingEnabled) {
            try {
                if (this.getChildCount() != 0) {
                    if (this.getAdapter() == null || this.getAdapter().getCount() != 0) {
                        return super.onInterceptTouchEvent(ev);
                    } else {
                        return false;
                    }
                }
                return false;
            }catch (Exception e){
                return false;
            }
        }
        return false;
    }
}
