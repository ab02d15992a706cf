/*
 * Turns a MarginInfo into padding and gravity, so a single child is pinned to the sides that have
 * a margin and centred along any axis that has none. Integer.MIN_VALUE in a field marks that side
 * as unset; set values are in dp and are converted with ViewUtils.dip2px.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.dynamic.objects.MarginInfo;

public class DMMarginView extends LinearLayout {

    public DMMarginView(Context context) {
        this(context, null);
    }

    public DMMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * forceLayout matters only when margin is null, where it chooses CENTER over TOP|LEFT and
     * leaves the padding unchanged. Example: left 8 and top 4 with the other sides unset give
     * padding (8dp, 4dp, 0, 0) and gravity LEFT|TOP.
     */
    public void setMargin(MarginInfo margin, boolean forceLayout) {
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int gravity = Gravity.NO_GRAVITY;

        if (margin == null) {
            if (forceLayout) {
                setGravity(Gravity.CENTER);
            } else {
                setGravity(Gravity.TOP | Gravity.LEFT);
            }
            return;
        }

        if (margin.right != Integer.MIN_VALUE) {
            paddingRight = ViewUtils.dip2px(getContext(), margin.right);
            gravity = gravity | Gravity.RIGHT;
        } else {
            gravity = gravity | Gravity.CENTER_HORIZONTAL;
        }

        // a left margin takes precedence over a right one
        if (margin.left != Integer.MIN_VALUE) {
            paddingLeft = ViewUtils.dip2px(getContext(), margin.left);
            // This is an assignment, not an OR, so it drops RIGHT or CENTER_HORIZONTAL; a set
            // right margin still keeps its padding.
            gravity = Gravity.LEFT;
        }

        if (margin.bottom != Integer.MIN_VALUE) {
            paddingBottom = ViewUtils.dip2px(getContext(), margin.bottom);
            gravity = gravity | Gravity.BOTTOM;
        } else {
            gravity = gravity | Gravity.CENTER_VERTICAL;
        }

        // a top margin takes precedence over a bottom one
        if (margin.top != Integer.MIN_VALUE) {
            paddingTop = ViewUtils.dip2px(getContext(), margin.top);
            // The mask keeps the horizontal bits chosen above and discards BOTTOM or
            // CENTER_VERTICAL.
            gravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP;
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        setGravity(gravity);
    }

    public void setMargin(MarginInfo margin) {
        setMargin(margin, false);
    }

}
