package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's line data (MPAndroidChart 2.x): the x labels and the series
 * drawn over them.
 */
public class LineData {
    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
    }

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this(xVals, new ArrayList<LineDataSet>());
        mDataSets.add(dataSet);
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** The smallest and largest values of all series, or {0, 0} when there are none. */
    public float[] getYRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        return min > max ? new float[]{0, 0} : new float[]{min, max};
    }
}
