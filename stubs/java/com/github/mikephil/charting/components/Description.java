// Stand-in for MPAndroidChart's Description, which no registry serves: the chart's caption (never drawn here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
