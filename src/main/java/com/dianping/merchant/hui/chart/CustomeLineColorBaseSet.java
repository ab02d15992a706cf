/*
 * Colors each point of a line by the integer flag in its entry data, choosing between the first
 * two colors of the set so a single line can show alternating solid and broken stretches.
 */
package com.dianping.merchant.hui.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * 为了能用断点线形式
 */
public class CustomeLineColorBaseSet extends LineDataSet {

    public CustomeLineColorBaseSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor(int index) {
        // Entry data must be a non-null Integer, or the cast throws. Flag 0 gives color 0 and flag
        // 1 gives color 1, except that a 1 followed by a 0 gives color 0. For example, flags
        // [1,1,0] give colors 1, 0, 0.
        Entry currentEntry = getYVals().get(index);
        Entry nextEntry = null;
        // The last index has no next entry, so its own flag decides.
        if (index + 1 <= getYVals().size() - 1) {
            nextEntry = getYVals().get(index + 1);
        }
        if (currentEntry != null) {
            //当前的相位是1的 且下一个象位是0的
            if (nextEntry != null && (int) currentEntry.getData() == 1
                    && (int) nextEntry.getData() == 0) {
                return mColors.get(0);
            } else if ((int) currentEntry.getData() == 0) {
                return mColors.get(0);
            } else {
                return mColors.get(1);
            }
        }
        // A null entry falls back to color 0.
        return mColors.get(0);
    }
}
