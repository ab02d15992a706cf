package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name some views use for the star rating of base.widget.
 */
public class ShopPower extends com.dianping.base.widget.ShopPower {

    public ShopPower(Context context) {
        super(context);
    }

    public ShopPower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
