/*
 * Hosts a RecyclerView inside a bounce container and lays it out as a staggered grid for a
 * waterfall list. setInnerView creates the list, and setAdapter and setLayoutManagerAndDecoration
 * install the PCSWaterfallAdapter, the StaggeredGridLayoutManager and a spacing decoration from a
 * WaterfallModel, rebuilding the manager and decoration only when their settings change. Two
 * scroll listeners share state with the view. One adds every scroll delta into
 * allOffsetX/allOffsetY, which the XPBinder getters, the offset-scrolling methods and the layout
 * manager's vertical offset read. The other is a one-shot listener that notifies the adapter once
 * scrolling stops near the top. An optional IndexBar on the right edge jumps to positions through
 * scrollToItem.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.render.list.ListComponentView;
import com.dianping.picassocommonmodules.widget.PCSWaterfallAdapter;
import com.dianping.picassocommonmodules.widget.WaterfallModel;
import com.dianping.picassocontroller.widget.BaseBounceView;
import com.dianping.picassocontroller.widget.IndexBar;
import com.dianping.util.CameraLogTag;
import com.dianping.xpbinderagent.XPBinderComponent;
import com.dianping.xpbinderagent.XPBinderScrollable;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

public class PicassoWaterfallView extends  BaseBounceView<RecyclerView> implements ListComponentView,IndexBar.OnSelectedListener ,XPBinderComponent ,XPBinderScrollable{
    private PCSWaterfallAdapter adapter = null;
    private Context context;
    private IndexBar indexBar;
    /**
     * Position-keyed models exposed through getCachedItems; the custom layout manager reads entry
     * 0 as a header and adds its height to the reported vertical scroll offset.
     */
    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();
    /**
     * Setting any of loadMore, pullDown or needNotify lets attachStateListener register the idle
     * listener.
     */
    private boolean loadMore = false;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView.OnScrollListener offsetScrollListener;
    private RecyclerView.OnScrollListener stateScrollListener;

    private boolean pullDown = false;
    private boolean needNotify = false;
    private SpacingItemDecoration itemDecoration;
    /**
     * Accumulated scroll distance in pixels, kept at zero or above by the offset listener; it only
     * grows while attachOffsetListener's listener is registered and is also reset or overwritten
     * by resetScrollOffsets, scrollToOffset and the setters.
     */
    private int allOffsetX = 0;
    private int allOffsetY = 0;
    /**
     * Read by the layout manager's canScroll overrides; false blocks scrolling in both directions.
     */
    private boolean scrollEnabled = true;

    static {
        PaladinResources.register("310fa0c92694c324c3123e8f57b61348");
    }

    public PicassoWaterfallView(Context context) {
        this(context, null);
    }

    public PicassoWaterfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Runs only while registered by attachStateListener and removes itself after its first
        // qualifying idle state, so each attach yields at most one adapter notification.
        stateScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int[] firstPositions;
                int firstVisible;
                int count;
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs only after a drag
                // or fling has fully stopped and only with a staggered grid installed.
                if (newState == 0 && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();
                    // Passing null makes the manager allocate one entry per span; the loop keeps
                    // the smallest, e.g. spans reporting [6, 1] give 1.
                    firstPositions = mLayoutManager.findFirstVisibleItemPositions((int[])null);
                    firstVisible = firstPositions[0];
                    count = firstPositions.length;

                    for(int index = 0; index < count; ++index) {
                        int num = firstPositions[index];
                        if(num < firstVisible) {
                            firstVisible = num;
                        }
                    }

                    // Only positions 0 or 1 count as the top; then the adapter is told to update
                    // and the listener detaches, otherwise it stays registered to check again on
                    // the next stop.
                    if(firstVisible <= 1) {
                        if(PicassoWaterfallView.this.getInnerView().getAdapter() instanceof PCSWaterfallAdapter) {
                            ((PCSWaterfallAdapter)PicassoWaterfallView.this.getInnerView().getAdapter()).notifyUpdateView();
                        }

                        recyclerView.removeOnScrollListener(PicassoWaterfallView.this.stateScrollListener);
                    }
                }

            }
        };

    }

    // Accumulates the scroll offsets of the inner view
    public void attachOffsetListener() {
        // The listener is created once and reused, so the remove-then-add below keeps a single
        // registration and deltas are never counted twice.
        if(offsetScrollListener == null) {
            offsetScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    PicassoWaterfallView.this.allOffsetX = PicassoWaterfallView.this.allOffsetX + dx;
                    PicassoWaterfallView.this.allOffsetY = PicassoWaterfallView.this.allOffsetY + dy;
                    // Clamping keeps the totals non-negative, e.g. allOffsetY 20 followed by dy
                    // -50 gives 0 rather than -30.
                    if(PicassoWaterfallView.this.allOffsetX <= 0) {
                        PicassoWaterfallView.this.allOffsetX = 0;
                    }

                    if(PicassoWaterfallView.this.allOffsetY <= 0) {
                        PicassoWaterfallView.this.allOffsetY = 0;
                    }

                }
            };
        }

        if(this.getInnerView() != null && offsetScrollListener != null) {
            this.getInnerView().removeOnScrollListener(this.offsetScrollListener);
            this.getInnerView().addOnScrollListener(this.offsetScrollListener);
        }

    }

    //增加拼音索引条
    public void setSectionIndicator(SectionIndexer sectionIndexer) {
        // The bar is created and added on the first call only, 20 dip wide and pinned to the
        // right, vertically centered; later calls reuse it.
        if(indexBar == null) {
            indexBar = new IndexBar(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PicassoUtils.dip2px(getContext(), 20f), 0);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addView(indexBar, layoutParams);
        }
        // The height fits the sections, e.g. 5 sections with an item height of 40 px gives 5*40+20
        // = 220 px; a null indexer or null sections collapses the bar to 0.
        if (indexBar.getLayoutParams() != null)
            if(sectionIndexer != null && sectionIndexer.getSections() != null) {
                ViewGroup.LayoutParams layoutParams = indexBar.getLayoutParams();
                layoutParams.height = sectionIndexer.getSections().length * indexBar.getItemHeight() + (int) 20f;
            } else {
                indexBar.getLayoutParams().height = 0;
            }
        indexBar.setSectionIndicator(sectionIndexer);
        // Selections come back through onSelected, which jumps to the position without animation.
        indexBar.setOnSelectedListener(this);
    }

    public void setIndicatorColor(String color) {
        // Does nothing until setSectionIndicator has created the bar.
        if (indexBar == null) return;
        indexBar.setIndexColor(color);
    }

    public SparseArray<PicassoModel> getCachedItems() {
        return this.cachedItems;
    }

    @Override
    @Keep
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The field needs a PCSWaterfallAdapter; any other adapter type fails this cast before the
        // inner view is touched.
        this.adapter = (PCSWaterfallAdapter) adapter;
         if (getInnerView()!=null) {
             getInnerView().setAdapter(adapter);
         }
    }

    /**
     * Reconfigures the grid from model, compared against previousModel; a null previous model or
     * one without an adapter counts as a first bind, so both manager and decoration are rebuilt.
     * model must not be null.
     */
    public void setLayoutManagerAndDecoration(WaterfallModel model, WaterfallModel previousModel) {
        if(getInnerView() == null) {
            return;
        }
        // The layout manager is replaced only when column count or orientation differs, so an
        // unchanged grid keeps its current manager.
        if(!(previousModel != null && previousModel.adapter != null && model.columnCount == previousModel.columnCount && model.orientation == previousModel.orientation)) {
            setLayoutManager(getInnerView(),model.columnCount,model.orientation);
        }
        // Unchanged spacing keeps the existing decoration; returning here also skips the removal
        // below.
        if(previousModel != null && previousModel.adapter != null && model.columnSpacing == previousModel.columnSpacing && model.columnMargin == previousModel.columnMargin && model.rowSpacing == previousModel.rowSpacing) {
            return;
        }
        // The old decoration is removed first, otherwise offsets from both decorations would add
        // up.
        if(itemDecoration != null) {
            getInnerView().removeItemDecoration(itemDecoration);
        }
        // Each model value passes through CameraLogTag.dipToPx before reaching the decoration,
        // which applies the results directly as pixel offsets.
        itemDecoration = new SpacingItemDecoration(CameraLogTag.dipToPx(context,model.columnSpacing), CameraLogTag.dipToPx(context,model.columnMargin), CameraLogTag.dipToPx(context,model.rowSpacing));
        getInnerView().addItemDecoration(itemDecoration);
    }

    public void setLayoutManager(RecyclerView recyclerView,int columnCount, int orientation) {
        // With no item animator, adapter changes apply without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount,orientation){
            @Override
            public int computeVerticalScrollOffset(RecyclerView.State state) {
                // Finds the smallest completely visible position across spans, skipping -1 entries
                // from spans with none; e.g. [-1, 4] gives 4, and all -1 leaves -1.
                int[] positions = this.findFirstCompletelyVisibleItemPositions((int[])null);
                int firstVisible = positions[0];
                int count = positions.length;

                for (int index = 0; index < count; ++index) {
                    int position = positions[index];
                    if (firstVisible < 0 || (position < firstVisible && position >= 0)) {
                        firstVisible = position;
                    }
                }
                // With refresh enabled, the offset comes from the list's own scrollY plus the
                // header height once item 0 is off screen, and is never less than allOffsetY; e.g.
                // scrollY 0, header 200 and allOffsetY 950 gives 950.
                if(PicassoWaterfallView.this.isRefreshEnable() && firstVisible != -1) {

                    PicassoModel headerModel = PicassoWaterfallView.this.getCachedItems().get(0);
                    int scrollY = recyclerView.getScrollY();
                    if(firstVisible == 0) {
                        return scrollY;
                    } else {
                        if (headerModel != null && !headerModel.isNull()) {
                            scrollY += headerModel.getViewParams().height;
                        }

                        return scrollY > PicassoWaterfallView.this.allOffsetY?scrollY: PicassoWaterfallView.this.allOffsetY;
                    }
                } else {
                    return super.computeVerticalScrollOffset(state);
                }
            }

            @Override
            public boolean canScrollHorizontally() {
                // When scrollEnabled is false, both directions report false and the list ignores
                // scroll gestures.
                return PicassoWaterfallView.this.scrollEnabled?super.canScrollHorizontally():false;
            }

            @Override
            public boolean canScrollVertically() {
                return PicassoWaterfallView.this.scrollEnabled?super.canScrollVertically():false;
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Exceptions from the base state change are caught and logged through
                // NovaCodeLog.i instead of propagating.
                try {
                    super.onScrollStateChanged(state);
                } catch (Exception exception) {
                    String errorMessage = exception.toString();
                    NovaCodeLog.i(PicassoWaterfallView.class, "PicassoWaterfallView StaggeredGridLayoutManager onScrollStateChanged error: " + errorMessage);
                }
            }
        });

    }

    public void attachStateListener() {
        // Registers the idle listener only when a load-more, pull-down or notify flag is set;
        // remove-then-add avoids a duplicate registration. The inner view must already exist.
        if(this.stateScrollListener != null && (this.pullDown || this.loadMore || this.needNotify)) {
            this.getInnerView().removeOnScrollListener(this.stateScrollListener);
            this.getInnerView().addOnScrollListener(this.stateScrollListener);
        }
    }

    @Override
    @Keep
    public PCSWaterfallAdapter getAdapter(){
        return  this.adapter;
    }

    @Override
    @Keep
    public RecyclerView setInnerView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setNestedScrollingEnabled(true);
        // Offsets are zeroed because the newly created list starts at its top.
        resetScrollOffsets();
        recyclerView.setClipChildren(false);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        return recyclerView;
    }

    /**
     * Brings targetPosition into view, choosing the scroll method by where the target lies
     * relative to the visible range; does nothing without a layout manager.
     */
    public void scrollToItem(int targetPosition, boolean animated) {
        if (getInnerView().getLayoutManager() == null){
            return;
        }

        if(!(getInnerView().getLayoutManager() instanceof  StaggeredGridLayoutManager)){
            scrollToPosition2(targetPosition, animated);
            return;
        }
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();

        // First visible is the smallest non-negative per-span first and last visible the largest
        // per-span last; e.g. firsts [4, 3] and lasts [9, 10] give 3 and 10.
        int[] findFirstPositions = layoutManager.findFirstVisibleItemPositions(null);
        int[] findLastPositions = layoutManager.findLastVisibleItemPositions(null);
        int firstVisibleItem = findFirstPositions[0];
        int lastVisibleItem = findLastPositions[0];

        for (int firstVisibleItem1 : findFirstPositions){
            if(firstVisibleItem < 0 || (firstVisibleItem1 < firstVisibleItem && firstVisibleItem1 >= 0)) {
                firstVisibleItem = firstVisibleItem1;
            }
        }

        for (int lastvisibleItem1 : findLastPositions){
            if(lastVisibleItem < lastvisibleItem1) {
                lastVisibleItem = lastvisibleItem1;
            }
        }

        // Targets above or below the visible range use scrollToPosition2.
        if (targetPosition<firstVisibleItem) {
            scrollToPosition2(targetPosition, animated);
        } else if (targetPosition <= lastVisibleItem) {
            // A visible target scrolls by the top of the child at index target minus first
            // visible, e.g. target 5 with first 3 uses child 2, moving that child's top toward the
            // list top.
            int top = getInnerView().getChildAt(targetPosition - firstVisibleItem).getTop();
            if (animated) {
                getInnerView().smoothScrollBy(0, top);
            } else {
                getInnerView().scrollBy(0, top);
            }
        } else {
            scrollToPosition2(targetPosition, animated);
        }

        //判定到顶了，下拉刷新的滑动偏移量要置为0
        if (targetPosition == 0) {
            allOffsetY = 0;
        }
    }

    /**
     * Delegates to the RecyclerView's positional scrolling, animated or immediate.
     */
    public void scrollToPosition2(int targetPosition, boolean animated) {
        if(animated) {
            getInnerView().smoothScrollToPosition(targetPosition);
        } else {
            getInnerView().scrollToPosition(targetPosition);
        }

    }

    @Override
    @Keep
    public void onUnselected() {

    }

    @Override
    @Keep
    public void onSelected(int section, int position) {
        this.scrollToItem(position, false);
    }

    @Override
    public WeakReference<View> getXpbInnerView() {
        // A new weak reference on each call, so holders do not keep the inner view alive.
        return new WeakReference<>(this.getInnerView());
    }

    @Override
    public int getXPBinderScrollX() {
        return this.allOffsetX;
    }

    @Override
    public int getXPBinderScrollY() {
        return this.allOffsetY;
    }

    public void resetScrollOffsets() {
        this.allOffsetX = 0;
        this.allOffsetY = 0;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return this.onLoadMoreListener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public int getAllOffsetX() {
        return this.allOffsetX;
    }

    public void setAllOffsetX(int allOffsetX) {
        this.allOffsetX = allOffsetX;
    }

    public int getAllOffsetY() {
        return this.allOffsetY;
    }

    public void setAllOffsetY(int allOffsetY) {
        this.allOffsetY = allOffsetY;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public void smoothScrollToOffset(int offsetX, int offsetY) {
        if(offsetY <= 0) {
            this.scrollToItem(0, true);
        } else {
            // Scrolls by the difference from the tracked offsets, e.g. allOffsetY 300 and offsetY
            // 500 scrolls 200 down; any non-positive offsetY animates to item 0 instead, whatever
            // offsetX is.
            this.getInnerView().smoothScrollBy(offsetX - this.allOffsetX, offsetY - this.allOffsetY);
        }

    }

    public void scrollToOffset(int offsetX, int offsetY) {
        // Same rule as smoothScrollToOffset, but afterwards the tracked offsets are overwritten
        // with the requested values.
        if(offsetY <= 0) {
            this.scrollToItem(0, false);
        } else {
            this.getInnerView().scrollBy(offsetX - this.allOffsetX, offsetY - this.allOffsetY);
        }

        this.allOffsetY = offsetY;
        this.allOffsetX = offsetX;
    }

    /**
     * Returns {first, last}: the minimum of the per-span firsts and the maximum of the per-span
     * lasts. It needs a StaggeredGridLayoutManager, otherwise the cast fails.
     */
    public int[] getVisibleItems() {
        int[] result = new int[2];
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)this.getInnerView().getLayoutManager();
        int[] firstPositions = layoutManager.findFirstVisibleItemPositions((int[])null);
        int[] lastPositions = layoutManager.findLastVisibleItemPositions((int[])null);
        int firstVisible = firstPositions[0];
        int lastVisible = lastPositions[0];

        for (int position : firstPositions) {
            if(position < firstVisible) {
                firstVisible = position;
            }
        }

        for (int position : lastPositions) {
            if(lastVisible < position) {
                lastVisible = position;
            }
        }

        result[0] = firstVisible;
        result[1] = lastVisible;
        return result;
    }

    /**
     * Like getVisibleItems but for completely visible items; -1 firsts from spans without one are
     * skipped unless every span reports -1.
     */
    public int[] getCompletelyVisibleItems() {
        int[] result = new int[2];
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)this.getInnerView().getLayoutManager();
        int[] firstPositions = layoutManager.findFirstCompletelyVisibleItemPositions((int[])null);
        int[] lastPositions = layoutManager.findLastCompletelyVisibleItemPositions((int[])null);
        int firstVisible = firstPositions[0];
        int lastVisible = lastPositions[0];

        for (int position : firstPositions) {
            if(firstVisible < 0 || position < firstVisible && position >= 0) {
                firstVisible = position;
            }
        }

        for (int position : lastPositions) {
            if(lastVisible < position) {
                lastVisible = position;
            }
        }

        result[0] = firstVisible;
        result[1] = lastVisible;
        return result;
    }

    public void setScrollEnabled( boolean enabled){
        scrollEnabled = enabled;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Spreads column spacing and outer margins across the items of each span; full-span items get
     * no offsets.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int columnSpacing;
        private int columnMargin;
        private int rowSpacing;

        public SpacingItemDecoration(int columnSpacing, int columnMargin, int rowSpacing) {
            this.columnSpacing = columnSpacing;
            this.columnMargin = columnMargin;
            this.rowSpacing = rowSpacing;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            if(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager)parent.getLayoutManager();
                int columnCount = manager.getSpanCount();
                int index = layoutParams.getSpanIndex();
                int columnWidth;
                // Total horizontal space is the gaps between columns plus both margins, shared
                // equally per item; e.g. 2 columns, spacing 10, margin 10 gives total 30 and
                // itemSpace 15, so span 0 gets left 10 and right 5, span 1 gets left 5 and right
                // 10, leaving 10 at each edge and 5+5 between.
                columnWidth = columnSpacing * (columnCount - 1) + 2 * columnMargin;
                float itemSpace = columnWidth / columnCount;
                if(!layoutParams.isFullSpan()) {
                    rect.left = columnCount > 1 ? (int)((float)index * (itemSpace - (float)(2 * columnMargin)) / (float)(columnCount - 1) + (float)columnMargin) : columnMargin;
                    rect.right = (int)itemSpace - rect.left;
                    // Every non-full-span item gets rowSpacing below it; its top offset stays
                    // zero.
                    rect.bottom = rowSpacing;
                }
            }
        }
    }
}
