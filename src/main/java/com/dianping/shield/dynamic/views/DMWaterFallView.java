/*
 * Shows a single waterfall cell by painting its view data into one DMWrapperView inflated from the
 * shared item layout.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.shield.dynamic.items.DynamicModuleWaterFallCellItem;
import com.dianping.shield.dynamic.utils.DMViewUtils;
import com.meituan.android.paladin.b;

public class DMWaterFallView extends DMBaseMarginView {

    private DMWrapperView wrapperView;

    public DMWaterFallView(Context context) {
        this(context, null);
    }

    public DMWaterFallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, b.a(R.layout.pm_picasso_view_item), this);
        wrapperView = (DMWrapperView) findViewById(R.id.wrapper_picasso_view);
    }

    public void update(DynamicModuleWaterFallCellItem cellItem) {

        // The cell is repainted with its current view data on every update.
        wrapperView.paintInput(mHoloAgent, cellItem.getViewItemData());

        DMViewUtils.setPicassoViewParentClip(wrapperView);
        // The cast requires the wrapper's grandparent to be a ViewGroup. When the wrapper does not
        // clip its children, clipping is also turned off on the grandparent so that content drawn
        // outside the wrapper stays visible.
        ViewGroup parent = (ViewGroup) wrapperView.getParent().getParent();
        if (!wrapperView.isClipChildren()) {
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
    }
}
