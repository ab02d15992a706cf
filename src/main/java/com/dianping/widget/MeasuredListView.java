package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name some views use for the full-height ListView of base.widget.
 */
public class MeasuredListView extends com.dianping.base.widget.MeasuredListView {

    public MeasuredListView(Context context) {
        super(context);
    }

    public MeasuredListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
