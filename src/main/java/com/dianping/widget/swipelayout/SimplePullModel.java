package com.dianping.widget.swipelayout;

import android.content.Context;
import android.graphics.Color;

/**
 * The look of the pull-to-refresh header of a {@link SimpleRefreshLayout}: the colours its
 * spinner turns through.
 */
public class SimplePullModel {
    private final int[] colors;

    public SimplePullModel(Context context) {
        this(Color.parseColor("#FF6633"), Color.parseColor("#453F4E"));
    }

    public SimplePullModel(int... colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }
}
