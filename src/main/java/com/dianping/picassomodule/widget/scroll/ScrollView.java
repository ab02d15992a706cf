package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassomodule.widget.scroll.pager.OnPageSelectedListener;
import com.dianping.shield.component.extensions.common.CommonContainerRow;
import com.dianping.shield.component.extensions.common.ComponentExtensionUtil;
import com.dianping.shield.component.extensions.scroll.ScrollChildViewMapper;
import com.dianping.shield.component.extensions.scroll.ScrollShieldRow;
import com.dianping.shield.component.interfaces.ItemStyle;
import com.dianping.shield.component.utils.ComponentScrollEventHelper;
import com.dianping.shield.component.utils.ScrollEventListeners;
import com.dianping.shield.node.useritem.ViewItem;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A module's scroll row: its items side by side in a list that scrolls (or, in the paged style,
 * turns page by page: see {@link ScrollStyleHelper}), and after them an attach view. Dragging the
 * attach view in by the trigger distance shows the triggered view and tells the attached-status
 * listener; letting go there tells the footer action listener and the list slides back. As an
 * element container, its items are the elements whose sight the page tracks.
 */
public class ScrollView extends FrameLayout implements ElementContainerCommonInterface {

    /** Gives a scroll row its items: how many there are, and a new view for each. */
    public interface ScrollAdapter {
        int getCount();

        View getView(int position);
    }

    /** Hears the attach view pass the trigger distance (true) or go back under it (false). */
    public interface OnAttachedStatusChangedListener {
        void attachedStatusChanged(boolean attached);
    }

    /** Hears the attach view let go of past the trigger distance. */
    public interface OnFooterActionListener {
        void footerAction();
    }

    private final RecyclerView recyclerView;
    private final ScrollStyleHelper styleHelper;
    private FrameLayout attachContainer;
    private View normalAttachView;
    private View triggeredAttachView;
    private int attachTriggerDistance = -1;
    private boolean attached;
    private boolean dragging;
    private OnAttachedStatusChangedListener attachedStatusChangedListener;
    private OnFooterActionListener footerActionListener;
    private ScrollChildViewMapper rowViewMapper;
    private ScrollEventListeners.ScrollListenerProvider scrollEventDispatcher;
    private ComponentScrollEventHelper.IEventDispatcherProvider eventDispatcherProvider;
    private ItemStyle onDidInterceptTouchListener;
    private ArrayList<ViewLocationChangeProcessor<?>> viewLocationProcessors = new ArrayList<>();

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                return styleScrollEnabled() && super.onInterceptTouchEvent(e);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                return styleScrollEnabled() && super.onTouchEvent(e);
            }
        };
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        styleHelper = new ScrollStyleHelper(context, recyclerView);
        styleHelper.setScrollStyle(ScrollStyleHelper.ScrollStyle.NORMAL, false, false, false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (newState != RecyclerView.SCROLL_STATE_DRAGGING && dragging) {
                    dragging = false;
                    if (attached) {
                        setAttached(false);
                        if (footerActionListener != null) {
                            footerActionListener.footerAction();
                        }
                    }
                    int into = attachVisibleWidth();
                    if (into > 0) {
                        view.smoothScrollBy(-into, 0);
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tellProcessors(ScrollDirection.STATIC);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dragging) {
                    int into = attachVisibleWidth();
                    int trigger = attachTriggerDistance > 0 ? attachTriggerDistance
                            : attachContainer == null ? Integer.MAX_VALUE : attachContainer.getWidth();
                    setAttached(into > 0 && into >= trigger);
                }
                if (dx != 0 || dy != 0) {
                    tellProcessors(dx > 0 ? ScrollDirection.LEFT : dx < 0 ? ScrollDirection.RIGHT
                            : dy > 0 ? ScrollDirection.UP : ScrollDirection.DOWN);
                }
            }
        });
    }

    private boolean styleScrollEnabled() {
        return scrollEnable;
    }

    private boolean scrollEnable = true;

    /** How far the attach view has come into sight, in pixels (0 when it is out of sight). */
    private int attachVisibleWidth() {
        if (attachContainer == null || attachContainer.getParent() == null || !attachContainer.isShown()) {
            return 0;
        }
        View cell = (View) attachContainer.getParent();
        if (cell.getParent() != recyclerView) {
            return 0;
        }
        return Math.max(0, recyclerView.getWidth() - recyclerView.getPaddingRight() - cell.getLeft());
    }

    private void setAttached(boolean attached) {
        if (this.attached == attached) {
            return;
        }
        this.attached = attached;
        if (triggeredAttachView != null && normalAttachView != null) {
            triggeredAttachView.setVisibility(attached ? VISIBLE : GONE);
            normalAttachView.setVisibility(attached ? GONE : VISIBLE);
        }
        if (attachedStatusChangedListener != null) {
            attachedStatusChangedListener.attachedStatusChanged(attached);
        }
    }

    /** The style of the row; the row's settings are given again after a change of style. */
    public void setScrollStyle(ScrollStyleHelper.ScrollStyle style, boolean isGallery, boolean isLoop, boolean isVertical) {
        styleHelper.setScrollStyle(style, isGallery, isLoop, isVertical);
    }

    public void setLayoutConfig(int layoutType, int column) {
        styleHelper.setLayoutConfig(layoutType, column);
    }

    public void setAdapter(ScrollAdapter adapter) {
        setAdapter(adapter, null, null);
    }

    /** Shows the adapter's items, and after them the attach view (the triggered one takes its place once triggered). */
    public void setAdapter(final ScrollAdapter adapter, View normalAttachView, View triggeredAttachView) {
        this.normalAttachView = normalAttachView;
        this.triggeredAttachView = triggeredAttachView;
        attached = false;
        attachContainer = null;
        if (normalAttachView != null) {
            attachContainer = new FrameLayout(getContext());
            for (View v : new View[]{normalAttachView, triggeredAttachView}) {
                if (v != null) {
                    if (v.getParent() instanceof ViewGroup) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    attachContainer.addView(v);
                }
            }
            if (triggeredAttachView != null) {
                triggeredAttachView.setVisibility(GONE);
            }
        }
        final FrameLayout attach = attachContainer;
        styleHelper.setHasAttachView(attach != null);
        styleHelper.setAdapter(new ScrollAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount() + (attach != null ? 1 : 0);
            }

            @Override
            public View getView(int position) {
                return position < adapter.getCount() ? adapter.getView(position) : attach;
            }
        });
    }

    /**
     * Shows a Shield scroll row: its cells, each painted by its own painter (views kept by item and
     * used again when the row is bound again), and its footer item as the attach view after them.
     */
    public void setScrollRow(ScrollShieldRow scrollRow) {
        if (rowViewMapper == null) {
            rowViewMapper = new ScrollChildViewMapper();
        }
        final ScrollChildViewMapper mapper = rowViewMapper;
        mapper.setContext(getContext());
        mapper.setParentView(this);
        mapper.setCellDataSource(scrollRow);
        setAdapter(new ScrollAdapter() {
            @Override
            public int getCount() {
                return mapper.getCount();
            }

            @Override
            public View getView(int position) {
                return mapper.getView(position);
            }
        }, scrollRow != null ? mapper.createRowView(scrollRow.footerItem) : null, null);
    }

    /**
     * Shows a container row (a paged row): its views, each painted by its own container painter.
     */
    public void setScrollRow(final CommonContainerRow row) {
        setAdapter(new ScrollAdapter() {
            @Override
            public int getCount() {
                return row != null ? row.viewItems.size() : 0;
            }

            @Override
            public View getView(int position) {
                ViewItem item = row.viewItems.get(position);
                View view = ComponentExtensionUtil.Companion.getBandedViewFromViewItem(item, getContext(), ScrollView.this, null, item.data, item.viewType);
                return view != null ? view : new View(getContext());
            }
        });
    }

    /** The scroll events' dispatcher a container row's item gives. */
    public void setScrollEventDispatcher(ComponentScrollEventHelper.IEventDispatcherProvider provider) {
        this.eventDispatcherProvider = provider;
    }

    /** The scroll events' dispatcher the row's item gives (its footer style). */
    public void setScrollEventDispatcher(ScrollEventListeners.ScrollListenerProvider scrollEventDispatcher) {
        this.scrollEventDispatcher = scrollEventDispatcher;
    }

    /** The touch interception the row's item gives (its header style). */
    public void setOnDidInterceptTouchListener(ItemStyle onDidInterceptTouchListener) {
        this.onDidInterceptTouchListener = onDidInterceptTouchListener;
    }

    public void setExtraMargin(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) recyclerView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        recyclerView.setLayoutParams(lp);
    }

    public void setPaddingLeftRight(int left, int right) {
        Rect padding = styleHelper.getPadding();
        styleHelper.setPadding(left, padding.top, right, padding.bottom);
    }

    /** The space between the row's edges and its items. */
    public void setItemPadding(int left, int right, int top, int bottom) {
        styleHelper.setPadding(left, top, right, bottom);
    }

    public void setGap(int gap) {
        styleHelper.setGap(gap, 0);
    }

    public void setGap(int horizontal, int vertical) {
        styleHelper.setGap(horizontal, vertical);
    }

    public void setGalleryGap(int gap) {
        styleHelper.setGalleryGap(gap);
    }

    public int getItemGap() {
        return styleHelper.getItemGap();
    }

    /** How far (pixels) the attach view must come in to trigger; unset, its whole width. */
    public void setAttachTriggerDistance(int distance) {
        this.attachTriggerDistance = distance;
    }

    public void setSelectedIndex(int index) {
        styleHelper.setSelectedIndex(index);
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
        styleHelper.setScrollEnable(scrollEnable);
    }

    public void setAutoHeight(boolean autoHeight, List<Integer> heights) {
        styleHelper.setAutoHeight(autoHeight, heights);
    }

    public void setAutoPlay(boolean autoPlay, int interval) {
        styleHelper.setAutoPlay(autoPlay, interval);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        styleHelper.setItemClickListener(listener);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        styleHelper.setPageSelectedListener(listener);
    }

    public void setAttachedStatusChangedListener(OnAttachedStatusChangedListener listener) {
        this.attachedStatusChangedListener = listener;
    }

    public void setOnFooterActionListener(OnFooterActionListener listener) {
        this.footerActionListener = listener;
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

    @Override
    public Rect getContainerEdgeRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /** The items laid out in the list now (the attach view is none of them). */
    @Override
    public int getElementChildCount() {
        return styleHelper.getElementChildCount();
    }

    @Override
    public int getElementChildLayoutPosition(View view) {
        View child = view;
        while (child != null && child.getParent() != recyclerView) {
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        }
        return child == null ? -1 : recyclerView.getChildAdapterPosition(child);
    }

    @Override
    public View getElementChildView(int childLayoutPosition) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(childLayoutPosition);
        return holder != null ? holder.itemView : new View(getContext());
    }

    @Override
    public int getContainerSpanCount() {
        return 1;
    }
}
