/*
 * Shows the widgets guide fragment as the whole content of this activity.
 */
package com.calrevia.accurate.weather.forecast.radar.widget_guide;

import android.os.Bundle;

import com.calrevia.accurate.weather.forecast.radar.activities.BaseActivity;

/**
 * Hosts the widgets guide; the guide's last button closes it through onBackPressed.
 */
public class AppWidgetsGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the guide, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AppWidgetsGuideFragment.newInstance())
                    .commit();
        }
    }
}
