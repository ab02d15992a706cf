/*
 * Single-item row that keeps the behaviour of NewBasicSingleItem and only swaps in its own
 * merchant layout through the inflateLayout hook.
 */
package com.dianping.my.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.dianping.widget.view.NewBasicSingleItem;
import com.meituan.android.paladin.b;

public class MerchantBasciItem extends NewBasicSingleItem {
    static {
        b.a("0b5f76c57ffe72ec06fdbf8c329108fc");
    }

    public MerchantBasciItem(Context context) {
        super(context);
    }

    public MerchantBasciItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides the parent's inflate hook; inflating into this attaches the layout as this view's
     * children.
     */
    @Override
    protected void inflateLayout(Context context) {
        inflate(context, b.a(R.layout.merchant_single_item), this);
    }
}
