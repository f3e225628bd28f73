/*
 * FrameLayout base that, when constructed with a BaseActivity context, keeps that activity and
 * calls its onActivityReady; with any other context, getBaseActivity returns null.
 */
package com.calrevia.accurate.weather.forecast.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout implements ContentView {

    private BaseActivity activity;

    /**
     * Subclasses build their children here; the base constructor does not call it.
     */
    protected abstract void initView();

    public BaseLayout(Context context) {
        super(context);
        attachActivity(context);
    }


    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            activity.onActivityReady();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

}
