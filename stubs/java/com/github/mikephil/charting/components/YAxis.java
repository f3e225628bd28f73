// Stand-in for MPAndroidChart's YAxis, which no registry serves: its range, when set, fixes the vertical scale.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
