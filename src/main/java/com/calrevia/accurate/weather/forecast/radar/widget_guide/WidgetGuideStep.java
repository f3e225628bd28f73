/*
 * Carries one guide step between components as a Parcelable; the two-argument constructor leaves
 * the title id at 0.
 */
package com.calrevia.accurate.weather.forecast.radar.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title and icon resource ids plus text. The constructor takes text before iconRes.
 */
public class WidgetGuideStep implements Parcelable {

    public int titleRes;
    public int iconRes;
    public String text;

    public WidgetGuideStep(int titleRes, String text, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.text = text;
    }

    public WidgetGuideStep(String text, int iconRes) {
        this(0, text, iconRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order titleRes, text, iconRes must match the reads in createFromParcel, which
        // pass the values straight to the three-argument constructor.
        dest.writeInt(titleRes);
        dest.writeString(text);
        dest.writeInt(iconRes);
    }

    public static final Creator<WidgetGuideStep> CREATOR = new Creator<WidgetGuideStep>() {
        @Override
        public WidgetGuideStep createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order.
            return new WidgetGuideStep(in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public WidgetGuideStep[] newArray(int size) {
            return new WidgetGuideStep[size];
        }
    };
}
