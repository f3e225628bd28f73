// Stand-in for MPAndroidChart's ComponentBase, which no registry serves: a chart part, which this stand-in does not draw.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
