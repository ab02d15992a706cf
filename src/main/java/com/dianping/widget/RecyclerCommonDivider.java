/*
 * Reserves space below each item except the adapter's last in getItemOffsets, then paints the
 * divider there in onDraw. The divider spans the parent's width inside its horizontal padding.
 * Both methods use the same height and the same last-item test, so the painted strip fills the
 * reserved gap.
 */
package com.dianping.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable under each row of a vertical RecyclerView but the last.
 */
public class RecyclerCommonDivider extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public RecyclerCommonDivider(Drawable divider) {
        this.divider = divider;
    }

    private int height() {
        // Uses the drawable's intrinsic height, but at least 1 px, so a drawable that reports 0 or
        // -1 still shows as a line. With no drawable, no space is reserved.
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // With 5 items, positions 0 to 3 get a bottom offset and position 4 gets none.
        outRect.set(0, 0, 0, position < count - 1 ? height() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skips the last item, matching getItemOffsets, and starts each divider at the child's
            // bottom, where its reserved gap begins.
            if (parent.getChildAdapterPosition(child) >= count - 1) {
                continue;
            }
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + height());
            divider.draw(c);
        }
    }
}
