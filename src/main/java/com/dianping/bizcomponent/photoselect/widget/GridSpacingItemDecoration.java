/*
 * Gives each grid cell offsets computed from its column, so every column ends up the same width
 * and the gap between neighbouring cells equals spacing.
 */
package com.dianping.bizcomponent.photoselect.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the cells of a grid of the given column count; with includeEdge, also along
 * its outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column is taken from the adapter position, which assumes each item takes exactly one
        // span.
        int column = position % spanCount;
        if (includeEdge) {
            // For 3 columns and 30 px: column 0 gets left 30 and right 10, column 1 gets 20 and
            // 20, column 2 gets 10 and 30. Neighbouring sides add up to 30, and each column loses
            // 40.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // The same example without edges gives left/right of 0/20, 10/10 and 20/0, so gaps are
            // 30 and each column loses 20. Only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
