package com.calrevia.accurate.weather.forecast.radar.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.e.f;

/**
 * Chart value label, rounded to a whole number with Math.round, which rounds half up: 21.5 gives
 * "22" and -3.5 gives "-3".
 */
public class SuperscriptDegreeFormatter implements f {

    private Context context;

    public SuperscriptDegreeFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String a(float value, i entry, int dataSetIndex, com.github.mikephil.charting.j.i viewPortHandler) {
        StringBuilder degree = new StringBuilder();
        degree.append(Math.round(value));
        // The suffix character is added only on Lollipop and later. Older versions show the bare
        // number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            degree.append("\u1d52");
        }
        return degree.toString().trim();

    }
}
