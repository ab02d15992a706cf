/*
 * Builds, from a CommonNavigatorAdapter, a horizontal row of title views with the adapter's
 * indicator laid over them. The whole row is rebuilt whenever the adapter is set or reports a
 * change. In adjust mode the titles share the width by equal weight; otherwise they keep their own
 * widths inside a horizontal scroll view. After each layout the titles' left and right edges go to
 * the indicator, and each page selection marks one title selected, the rest deselected, and moves
 * the indicator.
 */
package com.dianping.widget.indicator.navigator.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dianping.widget.indicator.ViewpagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.CommonNavigatorAdapter;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles from a CommonNavigatorAdapter with its indicator over them; in adjust mode
 * the titles share the width evenly, otherwise the row scrolls.
 */
public class CommonNavigator extends FrameLayout implements ViewpagerIndicator.Navigator {

    private CommonNavigatorAdapter adapter;
    /**
     * Read only while the views are built, so a change takes effect at the next setAdapter or data
     * change.
     */
    private boolean adjustMode;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    /**
     * Kept across rebuilds, and reset to 0 only when it no longer fits the new title count.
     */
    private int selected;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this navigator.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        notifyDataSetChanged();
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void notifyDataSetChanged() {
        // The indicator is cleared before the null-adapter check, so with no adapter onLayout and
        // markSelected skip the indicator.
        removeAllViews();
        indicator = null;
        if (adapter == null) {
            return;
        }
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout content = new FrameLayout(getContext());
        // In adjust mode the container fills the width so weight-1 titles split it evenly;
        // otherwise it wraps its titles.
        content.addView(titleContainer, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, lp);
            } else {
                titleContainer.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 0));
            }
        }
        IPagerIndicator newIndicator = adapter.getIndicator(getContext());
        // An indicator that is not a View is dropped, leaving indicator null.
        if (newIndicator instanceof View) {
            indicator = newIndicator;
            content.addView((View) newIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (adjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // Without adjust mode the content may be wider than this view, so it goes inside a
            // scroll view with its bar hidden.
            HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Example: selected 4 after the adapter shrinks to 3 titles falls back to 0.
        if (selected >= count) {
            selected = 0;
        }
        markSelected();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Title edges are known only after layout, so they are collected here as one {left, right}
        // pair per child, in page order and relative to the title container. The selection is then
        // replayed so the indicator can place itself with the new positions.
        if (indicator != null && titleContainer != null) {
            List<int[]> positions = new ArrayList<int[]>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View v = titleContainer.getChildAt(i);
                positions.add(new int[]{v.getLeft(), v.getRight()});
            }
            indicator.onPositionDataProvide(positions);
            indicator.onPageSelected(selected);
        }
    }

    private void markSelected() {
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = titleContainer.getChildAt(i);
            if (v instanceof IPagerTitleView) {
                if (i == selected) {
                    ((IPagerTitleView) v).onSelected(i, count);
                } else {
                    ((IPagerTitleView) v).onDeselected(i, count);
                }
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(selected);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets go only to the indicator; titles change only on selection.
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The position is stored unchecked, so a page past the title count leaves every title
        // deselected.
        selected = position;
        markSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
