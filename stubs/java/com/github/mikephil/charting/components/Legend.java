// Stand-in for MPAndroidChart's Legend, which no registry serves: the chart's legend (never drawn here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
