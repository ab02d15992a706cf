package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The plain style: the items side by side in one horizontal run (a column of as many items as
 * the layout's rows at each place), the gap between them, scrolled freely.
 */
class NormalModeStrategy extends ScrollStyleEventStrategy {

    NormalModeStrategy(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // a paged style's snapping goes with it
        recyclerView.setOnFlingListener(null);
    }

    @Override
    protected int getListCount() {
        return (realItemCount() + layoutRows - 1) / layoutRows;
    }

    @Override
    protected View createCell(int position) {
        if (layoutRows == 1) {
            return createItemView(position);
        }
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int r = 0; r < layoutRows; r++) {
            int index = position * layoutRows + r;
            if (index >= realItemCount()) {
                break;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = r == 0 ? 0 : verticalGap;
            column.addView(createItemView(index), lp);
        }
        return column;
    }

    @Override
    protected RecyclerView.LayoutParams cellLayoutParams(int position) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = position == 0 ? 0 : horizontalGap;
        return lp;
    }

    /** Brings the item into sight. */
    @Override
    void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        if (index >= 0 && index < realItemCount()) {
            recyclerView.scrollToPosition(index / layoutRows);
        }
    }
}
