package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The name some screens use for the badge of base.widget.
 */
public class BadgeView extends com.dianping.base.widget.BadgeView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, View target) {
        super(context, target);
    }
}
