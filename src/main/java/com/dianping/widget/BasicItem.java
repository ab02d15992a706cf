package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain list row (title, subtitle, indicator).
 */
public class BasicItem extends BasicSingleItem {

    public BasicItem(Context context) {
        super(context);
    }

    public BasicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
