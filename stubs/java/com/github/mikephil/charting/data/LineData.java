// Stand-in for MPAndroidChart's LineData, which no registry serves: the data sets a LineChart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** The stand-in keeps no derived values, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }

    /** The stand-in draws no highlight. */
    public void setHighlightEnabled(boolean enabled) {
    }
}
