/*
 * Shows a grid whose layout is already worked out. setGridDrawInfo supplies the layout and line
 * colour, and setAdapter adds one child per item. onMeasure, onLayout and dispatchDraw all read
 * that one GridDrawInfo, and each treats child i as item i of the description. Measuring runs in
 * two passes, so that heights reported by items reach the layout before the children are sized.
 * The element container methods expose the children, in index order, for tracking which items are
 * in sight.
 */
package com.dianping.picassomodule.widget.cssgrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;

import java.util.ArrayList;

/**
 * A CSS-like grid: each item an adapter gives sits in the area its {@link GridDrawInfo} works
 * out, less the item's margins, and the lines between cells are drawn as the description's line
 * style says. An item whose height the grid does not fix is measured, and its measured height
 * sizes its rows. As an element container, its items are the elements whose sight the page tracks.
 */
public class SuperGridView<T> extends ViewGroup implements ElementContainerCommonInterface {

    /** Hears a tap on an item of the grid: its index in the adapter and its view. */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Line colour used when the description gives none or gives one Color.parseColor cannot read.
     */
    private static final String DEFAULT_LINE_COLOR = "#E1E1E1";

    private GridDrawInfo gridDrawInfo;
    private GridAdapter<T> adapter;
    private OnItemClickListener onItemClickListener;
    private final Paint linePaint = new Paint();
    /**
     * Told on both appear and disappear. It starts empty, and a null list is swapped for an empty
     * one, so the loops over it never meet null.
     */
    private ArrayList<ViewLocationChangeProcessor<?>> viewLocationProcessors = new ArrayList<>();

    public SuperGridView(Context context) {
        this(context, null);
    }

    public SuperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Separation lines are drawn one pixel wide.
        linePaint.setStrokeWidth(1);
    }

    public void setGridDrawInfo(GridDrawInfo gridDrawInfo) {
        this.gridDrawInfo = gridDrawInfo;
        String color = gridDrawInfo == null || gridDrawInfo.mGridDescription == null
                ? null : gridDrawInfo.mGridDescription.gridSeperationLineDescription.mLineColor;
        int parsed = Color.parseColor(DEFAULT_LINE_COLOR);
        if (!TextUtils.isEmpty(color)) {
            try {
                parsed = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                // an unreadable colour keeps the default line colour
            }
        }
        linePaint.setColor(parsed);
        // A new layout changes item sizes and places, and new lines or colours need a redraw, so
        // both calls are made.
        requestLayout();
        invalidate();
    }

    public GridDrawInfo getGridDrawInfo() {
        return gridDrawInfo;
    }

    /** Puts the adapter's items in the grid, in its order. */
    public void setAdapter(GridAdapter<T> adapter) {
        this.adapter = adapter;
        // Children are cleared first so that child index equals adapter position, which drawInfoOf
        // and onLayout rely on.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set after setAdapter still
                    // hears taps.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });
            addView(item);
        }
    }

    public GridAdapter<T> getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private GridItemDrawInfo drawInfoOf(int index) {
        // Null for an index past the laid-out count, a missing entry or an item marked not valid.
        // Callers collapse such a child to zero size.
        if (gridDrawInfo == null || gridDrawInfo.mGridItemDrawInfos == null || index >= gridDrawInfo.mGridItemCount) {
            return null;
        }
        GridItemDrawInfo info = gridDrawInfo.mGridItemDrawInfos[index];
        return info != null && info.mValid ? info : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (gridDrawInfo == null || gridDrawInfo.mGridItemCount == 0) {
            // With no layout or no items, the grid takes the offered width and zero height.
            setMeasuredDimension(width, 0);
            return;
        }
        // items whose height the grid leaves open give it their measured heights first
        for (int i = 0; i < getChildCount(); i++) {
            GridItemDrawInfo info = drawInfoOf(i);
            if (info != null && info.mViewNeedRecommend) {
                View child = getChildAt(i);
                // First pass: the width is fixed to the view width and the height is unspecified,
                // so the child reports its natural height. setGridItemRecommend then feeds that
                // height back into the layout.
                child.measure(MeasureSpec.makeMeasureSpec((int) info.mViewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                gridDrawInfo.setGridItemRecommend(i, child.getMeasuredHeight());
            }
        }
        // Draw info is fetched again after the recommendations, so every child is measured against
        // the updated layout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            GridItemDrawInfo info = drawInfoOf(i);
            if (info == null) {
                // An item with no valid place is measured 0 by 0, and onLayout lays it at 0,0,0,0,
                // so it takes no room.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            } else if (info.mViewNeedRecommend) {
                child.measure(MeasureSpec.makeMeasureSpec((int) info.mViewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec((int) info.mViewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) info.mViewHeight, MeasureSpec.EXACTLY));
            }
        }
        int gridWidth = (int) gridDrawInfo.getGridWidth();
        // Width is the offered size, or the grid's own width only when the parent leaves it
        // unspecified. Height is always the grid's computed height; the height spec is ignored.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? gridWidth : width,
                (int) gridDrawInfo.getGridHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            GridItemDrawInfo info = drawInfoOf(i);
            if (info == null) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Expects one item description for each valid draw info index.
            GridItemDescription description = gridDrawInfo.mGridDescription.gridItemDescription.get(i);
            // Only the left and top margins are added here, for example area left 100 plus margin
            // 8 gives 108. The right edge comes from the measured width.
            int left = (int) info.mAreaLeft + description.mLeftMargin;
            int top = (int) info.mAreaTop + description.mTopMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the lines paint over item views.
        super.dispatchDraw(canvas);
        if (gridDrawInfo == null || gridDrawInfo.mGridCubeInfos == null) {
            return;
        }
        for (GridCubeInfo[] row : gridDrawInfo.mGridCubeInfos) {
            if (row == null) {
                continue;
            }
            for (GridCubeInfo cube : row) {
                if (cube == null) {
                    continue;
                }
                // Each cell draws only its own line below and to its right, so shared borders are
                // drawn once.
                if (cube.drawHorizontalSeperateLine) {
                    GridCubeInfo.LineDrawInfo line = cube.horiztontalSeperationLineDrawInfo;
                    canvas.drawLine(line.x0Point, line.y0Point, line.x1Point, line.y1Point, linePaint);
                }
                if (cube.drawVerticalSeperateLine) {
                    GridCubeInfo.LineDrawInfo line = cube.verticalSeperationLineDrawInfo;
                    canvas.drawLine(line.x0Point, line.y0Point, line.x1Point, line.y1Point, linePaint);
                }
            }
        }
    }

    @Override
    public void setViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> processors) {
        viewLocationProcessors = processors == null ? new ArrayList<ViewLocationChangeProcessor<?>>() : processors;
    }

    /** The grid's items came into sight with it: its processors work out again which are seen. */
    @Override
    public void onAppear(ScrollDirection scrollDirection, Object data) {
        // Both appear and disappear just pass the scroll direction to every processor; the data
        // argument is not used.
        for (ViewLocationChangeProcessor<?> processor : viewLocationProcessors) {
            processor.onViewLocationChanged(scrollDirection);
        }
    }

    @Override
    public void onDisappear(ScrollDirection scrollDirection, Object data) {
        for (ViewLocationChangeProcessor<?> processor : viewLocationProcessors) {
            processor.onViewLocationChanged(scrollDirection);
        }
    }

    @Override
    public Rect getContainerEdgeRect() {
        // The rectangle is in the grid's own coordinates, starting at 0,0.
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getElementChildCount() {
        return getChildCount();
    }

    @Override
    public int getElementChildLayoutPosition(View view) {
        // The layout position is the child index, or -1 when the view is not a child.
        return indexOfChild(view);
    }

    @Override
    public View getElementChildView(int childLayoutPosition) {
        return getChildAt(childLayoutPosition);
    }

    @Override
    public int getContainerSpanCount() {
        // Never 0: falls back to 1 when there is no layout or no real columns.
        return gridDrawInfo == null || gridDrawInfo.mRealColumnCount == 0 ? 1 : gridDrawInfo.mRealColumnCount;
    }
}
