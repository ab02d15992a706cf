package com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.keyframes.PosTan;

/**
 * Lays a list's items out along a path, one every itemOffset pixels from the path's start, each
 * centred on its point and turned with the path there (unless their direction is fixed).
 * Scrolling moves the items along the path; items off either end are not laid out.
 */
public class PathLayoutManager extends RecyclerView.LayoutManager {

    private final PathMeasure pathMeasure;
    private final float pathLength;
    private final int itemOffset;
    private final int orientation;
    private boolean itemDirectionFixed;
    private int scrollMode;
    private float scrollOffset;
    private final int[] visibleItems = {-1, -1};

    /** orientation 0 scrolls with horizontal drags, otherwise with vertical ones. */
    public PathLayoutManager(Path path, int itemOffset, int orientation) {
        this.pathMeasure = new PathMeasure(path, false);
        this.pathLength = pathMeasure.getLength();
        this.itemOffset = itemOffset;
        this.orientation = orientation;
    }

    public void setItemDirectionFixed(boolean itemDirectionFixed) {
        this.itemDirectionFixed = itemDirectionFixed;
        requestLayout();
    }

    /** The page's scroll mode (0, free scrolling, is the one laid out here). */
    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /** How far the items have moved along the path, in pixels. */
    public int getScrollOffset() {
        return (int) scrollOffset;
    }

    /** Moves the items by dx pixels along the path. */
    public void updateOffsetX(int dx) {
        scrollOffset = clamp(scrollOffset + dx);
        requestLayout();
    }

    /** The first and last positions laid out on the path ({-1, -1} when none). */
    public int[] getVisibleItems() {
        return new int[]{visibleItems[0], visibleItems[1]};
    }

    private float clamp(float offset) {
        float max = Math.max(0, (getItemCount() - 1) * itemOffset);
        return Math.max(0, Math.min(max, offset));
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollOffset = clamp(scrollOffset);
        layoutItems(recycler, state);
    }

    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        visibleItems[0] = -1;
        visibleItems[1] = -1;
        for (int i = 0; i < state.getItemCount(); i++) {
            float distance = i * itemOffset - scrollOffset;
            if (distance < 0 || distance > pathLength) {
                continue;
            }
            PosTan posTan = new PosTan(pathMeasure, distance);
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int halfWidth = getDecoratedMeasuredWidth(view) / 2;
            int halfHeight = getDecoratedMeasuredHeight(view) / 2;
            int x = (int) posTan.x;
            int y = (int) posTan.y;
            layoutDecorated(view, x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
            view.setRotation(itemDirectionFixed ? 0 : posTan.angle);
            if (visibleItems[0] < 0) {
                visibleItems[0] = i;
            }
            visibleItems[1] = i;
        }
        recycleScrap(recycler);
    }

    private void recycleScrap(RecyclerView.Recycler recycler) {
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == 0;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation != 0;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        float next = clamp(scrollOffset + delta);
        int consumed = (int) (next - scrollOffset);
        scrollOffset = next;
        layoutItems(recycler, state);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }
}
