package com.dianping.picassomodule.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.shield.component.extensions.tabs.TabShieldRow;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;
import com.dianping.util.CameraLogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A sliding bar of tabs: the titles of a tab row, side by side (scrolling when they are wider than
 * the bar), and a slide bar under the selected one. A tap selects the tab and tells the tab click
 * listener; the row's data selects one through {@link #setSelectedIndex}. As an element container,
 * its tabs are the elements whose sight the page tracks.
 */
public class TabView extends FrameLayout implements ElementContainerCommonInterface {

    /** Height of a styled slide bar whose height is left unset, in dp. */
    private static final int DEFAULT_SLIDE_BAR_HEIGHT_DP = 2;

    private final HorizontalScrollView scroller;
    private final FrameLayout content;
    private final LinearLayout tabContainer;
    private View slideBar;
    private BaseTabAdapter<?> adapter;
    private int tabHeight = LayoutParams.WRAP_CONTENT;
    private int selectedIndex = -1;
    private boolean slideBarWrapTitle;
    private int slideBarWidth = -1;
    private int slideBarHeight = -1;
    private OnTabClickListener onTabClickListener;
    private OnLayoutListener onLayoutListener;
    private OnUpdateTabItemSelectedListener onUpdateTabItemSelectedListener;
    private ArrayList<ViewLocationChangeProcessor<?>> viewLocationProcessors = new ArrayList<>();

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setFillViewport(true);
        content = new FrameLayout(context);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(tabContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scroller.addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scroller.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                tellProcessors(scrollX > oldScrollX ? ScrollDirection.LEFT : ScrollDirection.RIGHT);
            }
        });
        setSlideBarStyle(null, -1, -1, null, false);
    }

    /** Shows the tabs of the row: its titles, the tabs it shows, and who hears its selections. */
    public void setTabShieldRow(TabShieldRow row) {
        onUpdateTabItemSelectedListener = row.updateSelectedListener;
        TabTitleInfo titleInfo = row.titleInfo;
        if (titleInfo == null || titleInfo.getTitles() == null) {
            return;
        }
        TextTabAdapter textAdapter = adapter instanceof TextTabAdapter ? (TextTabAdapter) adapter : new TextTabAdapter(getContext(), titleInfo);
        adapter = textAdapter;
        textAdapter.updateTabTitleInfo(titleInfo);
        tabContainer.setPadding(CameraLogTag.dip2px(getContext(), titleInfo.getPaddingLeft()), 0,
                CameraLogTag.dip2px(getContext(), titleInfo.getPaddingRight()), 0);
        List<Integer> shown = row.displayIndexList;
        buildTabs(CameraLogTag.dip2px(getContext(), titleInfo.getGap()), shown);
        if (shown != null) {
            textAdapter.setVisibleTabs(shown);
        }
        if (selectedIndex >= adapter.getCount()) {
            selectedIndex = -1;
        }
        select(selectedIndex < 0 ? 0 : selectedIndex, TabSelectReason.UPDATE_PROPS);
    }

    /** Shows the titles as text tabs, in the style the title info gives. */
    public void setTabTitles(TabTitleInfo titleInfo) {
        if (titleInfo == null || titleInfo.getTitles() == null) {
            return;
        }
        TextTabAdapter textAdapter = new TextTabAdapter(getContext(), titleInfo);
        textAdapter.updateTabTitleInfo(titleInfo);
        adapter = textAdapter;
        buildTabs(CameraLogTag.dip2px(getContext(), titleInfo.getGap()), null);
    }

    /** Shows one tab per item of the adapter, gap pixels apart. */
    public void setAdapter(BaseTabAdapter<?> tabAdapter, int gap) {
        adapter = tabAdapter;
        buildTabs(gap, null);
    }

    /** Selects the tab the bar starts on; nobody is told. */
    public void setInitialSelectedIndex(int index) {
        select(index, TabSelectReason.UPDATE_PROPS);
    }

    /** Shows only the tabs at the given indexes. */
    public void setTabVisibility(List<Integer> shown) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setVisibility(shown == null || shown.contains(i) ? VISIBLE : GONE);
        }
        if (shown != null && adapter instanceof TextTabAdapter) {
            ((TextTabAdapter) adapter).setVisibleTabs(shown);
        }
    }

    /** Selects the tab as the page says (scrolled into sight); the click listener is not told. */
    public void setSelectedIndex(int index) {
        setSelectedIndex(index, 0, TabSelectReason.UPDATE_PROPS);
    }

    private void buildTabs(int gap, List<Integer> shown) {
        tabContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tab = adapter.getView(i);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index, TabSelectReason.USER_CLICK);
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(index, tab, TabSelectReason.USER_CLICK);
                    }
                }
            });
            tab.setVisibility(shown == null || shown.contains(i) ? VISIBLE : GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
            if (lp != null && i > 0) {
                lp.leftMargin = gap;
            }
            tabContainer.addView(tab);
        }
    }

    /**
     * Selects the tab as the page's data says, scrolling the bar so that it shows with offset
     * pixels before it; the click listener is not told.
     */
    public void setSelectedIndex(int index, int offset, TabSelectReason reason) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        select(index, reason);
        View tab = tabContainer.getChildAt(index);
        if (tab != null) {
            scroller.smoothScrollTo(Math.max(0, tab.getLeft() - offset), 0);
            tellProcessors(ScrollDirection.STATIC);
        }
        if (reason == TabSelectReason.UPDATE_PROPS && onUpdateTabItemSelectedListener != null) {
            onUpdateTabItemSelectedListener.onUpdateTabItemSelected(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.onLayoutListener = listener;
    }

    public void setPaddingLeftRight(int left, int right) {
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
    }

    /** The bar's margins in its parent. */
    public void setExtraMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = scroller.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            scroller.setLayoutParams(lp);
        }
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight > 0 ? tabHeight : LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams lp = tabContainer.getLayoutParams();
        lp.height = this.tabHeight;
        tabContainer.setLayoutParams(lp);
    }

    /** A slide bar that wraps the title is as wide as the selected tab's text. */
    public void setSlideBarWrapTitle(boolean wrapTitle) {
        this.slideBarWrapTitle = wrapTitle;
        placeSlideBar();
    }

    /** Draws the slide bar in the colour (or the gradient), size (-1: unset) and corners given. */
    public void setSlideBarStyle(String color, int width, int height, GradientDrawable gradient, boolean rounded) {
        View bar = new View(getContext());
        GradientDrawable shape = gradient != null ? gradient : new GradientDrawable();
        if (gradient == null) {
            int parsed = Color.parseColor("#FF6633");
            if (!TextUtils.isEmpty(color)) {
                try {
                    parsed = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    // an unreadable colour keeps the default one
                }
            }
            shape.setColor(parsed);
        }
        int barHeight = height > 0 ? height : CameraLogTag.dip2px(getContext(), DEFAULT_SLIDE_BAR_HEIGHT_DP);
        if (rounded) {
            shape.setCornerRadius(barHeight / 2f);
        }
        bar.setBackground(shape);
        slideBarWidth = width;
        slideBarHeight = barHeight;
        replaceSlideBar(bar);
    }

    /** Uses the view as the slide bar, at its own size. */
    public void setSlideBarView(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams own = view.getLayoutParams();
        slideBarWidth = own != null && own.width > 0 ? own.width : -1;
        slideBarHeight = own != null && own.height > 0 ? own.height : LayoutParams.WRAP_CONTENT;
        replaceSlideBar(view);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeSlideBar();
        if (getHeight() > 0 && onLayoutListener != null) {
            onLayoutListener.onLayoutFinished();
        }
    }

    private void tellProcessors(ScrollDirection direction) {
        for (ViewLocationChangeProcessor<?> processor : viewLocationProcessors) {
            processor.onViewLocationChanged(direction);
        }
    }

    @Override
    public void setViewLocationProcessors(ArrayList<ViewLocationChangeProcessor<?>> processors) {
        viewLocationProcessors = processors == null ? new ArrayList<ViewLocationChangeProcessor<?>>() : processors;
    }

    @Override
    public void onAppear(ScrollDirection scrollDirection, Object data) {
        tellProcessors(scrollDirection);
    }

    @Override
    public void onDisappear(ScrollDirection scrollDirection, Object data) {
        tellProcessors(scrollDirection);
    }

    /** The part of the bar in sight: its width, from where it is scrolled to. */
    @Override
    public Rect getContainerEdgeRect() {
        return new Rect(scroller.getScrollX(), 0, scroller.getScrollX() + getWidth(), getHeight());
    }

    @Override
    public int getElementChildCount() {
        return tabContainer.getChildCount();
    }

    @Override
    public int getElementChildLayoutPosition(View view) {
        return tabContainer.indexOfChild(view);
    }

    @Override
    public View getElementChildView(int childLayoutPosition) {
        View tab = tabContainer.getChildAt(childLayoutPosition);
        return tab != null ? tab : new View(getContext());
    }

    @Override
    public int getContainerSpanCount() {
        return 1;
    }

    private void replaceSlideBar(View bar) {
        if (slideBar != null) {
            content.removeView(slideBar);
        }
        slideBar = bar;
        content.addView(bar, new FrameLayout.LayoutParams(0, slideBarHeight, Gravity.BOTTOM | Gravity.START));
        placeSlideBar();
    }

    private void select(int index, TabSelectReason reason) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        selectedIndex = index;
        adapter.setSelectedIndex(index, reason);
        placeSlideBar();
    }

    /** Puts the slide bar under the selected tab, centred, as wide as the style or title says. */
    private void placeSlideBar() {
        if (slideBar == null) {
            return;
        }
        View tab = selectedIndex < 0 ? null : tabContainer.getChildAt(selectedIndex);
        if (tab == null || tab.getWidth() == 0) {
            slideBar.setVisibility(tab == null ? INVISIBLE : slideBar.getVisibility());
            return;
        }
        int width = tab.getWidth();
        if (slideBarWrapTitle && tab instanceof ViewGroup && ((ViewGroup) tab).getChildAt(0) instanceof TextView) {
            width = ((ViewGroup) tab).getChildAt(0).getWidth();
        } else if (slideBarWidth > 0) {
            width = Math.min(slideBarWidth, tab.getWidth());
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slideBar.getLayoutParams();
        if (lp.width != width) {
            lp.width = width;
            slideBar.setLayoutParams(lp);
        }
        slideBar.setTranslationX(tab.getLeft() + (tab.getWidth() - width) / 2f);
        slideBar.setVisibility(VISIBLE);
    }
}
