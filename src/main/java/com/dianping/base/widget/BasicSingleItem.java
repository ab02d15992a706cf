package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name some screens use for the list row of com.dianping.widget.
 */
public class BasicSingleItem extends com.dianping.widget.BasicSingleItem {

    public BasicSingleItem(Context context) {
        super(context);
    }

    public BasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
