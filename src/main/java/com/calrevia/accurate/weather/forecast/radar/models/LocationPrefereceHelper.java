/*
 * Stores and reads one int position under the preference key "POSITION" through PreferenceHelper,
 * so both methods share that single stored value.
 */
package com.calrevia.accurate.weather.forecast.radar.models;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public void setLocationPosition(int position, Context context) {

        PreferenceHelper.saveIntSPR("POSITION",
                position, context);
    }

    public int getLocationPosition(Context context) {

        return PreferenceHelper.getIntSPR("POSITION",
         context);

    }

}
