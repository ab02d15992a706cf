/*
 * Each cell's offsets come from its column, position modulo spanCount, so every cell in a row gets
 * the same width taken away. With includeEdge, the outer edges and the first row's top also get
 * the full spacing.
 */
package com.dianping.parrot.kit.album.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid with the given number of columns.
 */
public class MediaGridInset extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public MediaGridInset(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // For example, 3 columns with spacing 9 give left 9, 6, 3 and right 3, 6, 9. Each
            // inner gap is then 3 + 6 = 9, and both outer edges are 9.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // For example, 3 columns with spacing 9 give left 0, 3, 6 and right 6, 3, 0. Outer
            // edges get 0 and inner gaps get 9, and only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
