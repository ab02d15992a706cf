package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name some views use for the full-height GridView of base.widget.
 */
public class MeasuredGridView extends com.dianping.base.widget.MeasuredGridView {

    public MeasuredGridView(Context context) {
        super(context);
    }

    public MeasuredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
