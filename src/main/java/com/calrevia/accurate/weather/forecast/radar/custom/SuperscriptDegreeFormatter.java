/*
 * Formats chart values as whole numbers, adding an escaped suffix character only on API 21 and
 * later.
 */
package com.calrevia.accurate.weather.forecast.radar.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class SuperscriptDegreeFormatter implements IValueFormatter {

    private Context context;

    public SuperscriptDegreeFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        StringBuilder degree = new StringBuilder();
        // Math.round on a float rounds half up, e.g. 21.5 gives 22 and -2.5 gives -2.
        degree.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            degree.append("\u1d52");
        }
        return degree.toString().trim();

    }
}
