package com.dianping.shield.component.extensions.common;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import com.dianping.shield.node.useritem.RowItem;
import com.dianping.shield.node.useritem.ViewItem;

/**
 * A row that holds a group of views in a container (a pager, a scroll): what is drawn behind it
 * and over it (a background and a mask view, or a plain or gradient colour) and the name its row
 * views are reused by. clear makes it as new.
 */
public class CommonContainerRowItem extends RowItem {
    private ViewItem backgroundViewItem;
    private ViewItem maskViewItem;
    public String reuseIdentifier;

    public ViewItem getBackgroundViewItem() {
        return backgroundViewItem;
    }

    public void setBackgroundViewItem(ViewItem backgroundViewItem) {
        this.backgroundViewItem = backgroundViewItem;
    }

    public ViewItem getMaskViewItem() {
        return maskViewItem;
    }

    public void setMaskViewItem(ViewItem maskViewItem) {
        this.maskViewItem = maskViewItem;
    }

    /** A colour string (#AARRGGBB); one that cannot be read gives no colour. */
    public void setBackgroundColor(String color) {
        background = new ColorDrawable(ComponentExtensionUtil.Companion.parseColor(color));
    }

    public void setGradientBackgroundColor(GradientDrawable drawable) {
        background = drawable;
    }

    public void setViewType(String reuseIdentifier) {
        this.reuseIdentifier = reuseIdentifier;
    }

    public void clear() {
        viewItems.clear();
        backgroundViewItem = null;
        maskViewItem = null;
        background = null;
        reuseIdentifier = null;
    }
}
