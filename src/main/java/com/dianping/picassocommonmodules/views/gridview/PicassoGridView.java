/*
 * Hosts a RecyclerView inside a bounce container and lays its items out either as a staggered grid
 * (the "flow" layout) or along a circular arc through PathLayoutManager, choosing by the
 * GridViewModel it is given. setInnerView creates the RecyclerView, setAdapter attaches a
 * PicassoGridViewAdapter, and setLayoutManagerAndDecoration installs the layout manager and the
 * edge-inset decoration. allOffsetX and allOffsetY hold a running pixel scroll offset that the
 * offset listener, moveTo, setContentOffset and moveToPosition(0) keep up to date. Those values
 * are reported to XPBinder and copied back into the model's contentOffset fields, and the
 * staggered manager also reads allOffsetY when it computes its vertical scroll offset.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.render.list.ListComponentView;
import com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.PathLayoutManager;
import com.dianping.picassocontroller.widget.BaseBounceView;
import com.dianping.util.CameraLogTag;
import com.dianping.xpbinderagent.XPBinderComponent;
import com.dianping.xpbinderagent.XPBinderScrollable;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

/**
 * The inner view is the RecyclerView returned by setInnerView; several methods reach it through
 * getInnerView() and return early when it is null.
 */
public class PicassoGridView extends BaseBounceView<RecyclerView> implements ListComponentView,
        XPBinderComponent, XPBinderScrollable {

    /**
     * Set only through setAdapter, which casts the incoming adapter to this type.
     */
    private PicassoGridViewAdapter adapter = null;

    /**
     * Kept here so a listener set before the adapter exists is still handed to it in setAdapter;
     * the two calls can come in either order.
     */
    private PicassoGridViewAdapter.ItemClickListener mItemClickListener;

    /**
     * Models keyed by adapter position; the staggered manager's computeVerticalScrollOffset reads
     * key 0 as the header whose height it adds.
     */
    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();

    /**
     * Target of the contentOffsetX/contentOffsetY writes made by the offset listener.
     */
    private GridViewModel mPicassoModel;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * isLoadMore, isPullDown and needNotify are only read by addScrollTopListener, which attaches
     * the listener when any one of them is true.
     */
    private boolean isLoadMore = false;

    private boolean isPullDown = false;

    private boolean needNotify = false;
    /**
     * Kept so the previous decoration can be removed before a new one is added; otherwise insets
     * from each rebuild would stack.
     */
    private SpacesItemDecoration spacesItemDecoration;

    /**
     * Running scroll offsets in pixels; the listener clamps them at 0, initOffset zeroes them, and
     * moveTo, setContentOffset and moveToPosition(0) overwrite them.
     */
    private int allOffsetX = 0;
    private int allOffsetY = 0;

    /**
     * Read on every scroll check by the staggered manager's canScroll overrides, so a change takes
     * effect without rebuilding the manager.
     */
    private boolean isScrollEnabled = true;

    static {
        PaladinResources.record("466fff7fc22dba7727c22d3c946dddbf");
    }

    /**
     * Gives staggered-grid items the edge insets around the outside of the grid plus spacing
     * between rows (vertical) or columns (horizontal); every value is converted from dip to
     * pixels.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private boolean isVertical;
        private FlowLayoutModel.EdgeInsetsModel edgeInsets;
        private int spanSpace;

        public SpacesItemDecoration(FlowLayoutModel.EdgeInsetsModel edgeInsets, boolean isVertical, int spanSpace) {
            this.edgeInsets = edgeInsets;
            this.isVertical = isVertical;
            this.spanSpace = spanSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // These guards return with outRect untouched, so items get no offsets when the manager
            // is not staggered or no insets are configured.
            if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                return;
            }
            if (!(parent.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
                return;
            }

            if (edgeInsets == null) {
                return;
            }

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int totalSpanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int currentSpanIndex = layoutParams.getSpanIndex();
            int currentPosition = layoutParams.getViewAdapterPosition();
            // The total item count is used to find which row is the last one.
            int total = parent.getAdapter().getItemCount();

            // In the vertical case the span index picks the side inset: span 0 gets the left inset
            // and the last span gets the right one.
            if (isVertical) {
                // 竖向的流式布局
                if (currentSpanIndex == 0) {
                    // 第一列
                    outRect.left = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.left);
                } else if (currentSpanIndex == totalSpanCount - 1) {
                    // 最后一列
                    outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.right);
                }

                if (!layoutParams.isFullSpan()) {
                    // Row membership is computed as adapter position divided by span count, so it
                    // counts as though items fill the spans in order.
                    if (currentPosition < totalSpanCount) {
                        // 第一行
                        outRect.top = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.top);
                        outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spanSpace);
                    } else if (currentPosition / totalSpanCount == total / totalSpanCount + (total % totalSpanCount > 0 ? 1 : 0) - 1) {
                        // 最后一行
                        outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.bottom);
                    } else {
                        outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spanSpace);
                    }
                } else {
                    // 全部
                    if (currentPosition == 0) {
                        // 第一行
                        outRect.top = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.top);
                    } else if (currentPosition == total - 1) {
                        // 最后一行
                        outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.bottom);
                    }
                }

            } else {
                // 横向流式布局
                if (currentSpanIndex == 0) {
                    // 第一列
                    outRect.top = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.top);
                } else if (currentSpanIndex == totalSpanCount - 1) {
                    // 最后一列
                    outRect.bottom = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.bottom);
                }

                if (!layoutParams.isFullSpan()) {
                    if (currentPosition < totalSpanCount) {
                        // 第一行
                        outRect.left = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.left);
                        outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spanSpace);
                    } else if (currentPosition / totalSpanCount == total / totalSpanCount + (total % totalSpanCount > 0 ? 1 : 0) - 1) {
                        // 最后一行
                        outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.right);
                    } else {
                        outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, spanSpace);
                    }
                } else {
                    if (currentPosition == 0) {
                        // 第一列
                        outRect.left = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.left);
                    } else if (currentPosition == total - 1) {
                        // 最后一列
                        outRect.right = PicassoUtils.dip2px(PicassoEnvironment.globalContext, edgeInsets.right);
                    }
                }
            }
        }
    }

    public PicassoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PicassoGridView(Context context) {
        this(context, null);
    }

    /**
     * If no adapter exists yet, the listener is only stored, and setAdapter applies it later.
     */
    public void setItemClickListener(PicassoGridViewAdapter.ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
        if (adapter != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    /**
     * Only stores the model; the offset listener writes contentOffset values into whatever model
     * is set here.
     */
    public void setGridViewModel(GridViewModel gridViewModel) {
        mPicassoModel = gridViewModel;
    }

    /**
     * Created lazily, once, by addOffsetListener and reused on every later call.
     */
    private RecyclerView.OnScrollListener offsetListener;

    /**
     * The listener is removed and then added again, so calling this more than once never registers
     * it twice. If the inner view is still null, the listener is built but not attached.
     */
    public void addOffsetListener() {
        if (offsetListener == null) {
            offsetListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Deltas are summed and then clamped at zero; for example, dy of +50 and then
                    // -80 leaves allOffsetY at 0 rather than -30.
                    allOffsetX += dx;
                    allOffsetY += dy;
                    if (allOffsetX <= 0) {
                        allOffsetX = 0;
                    }
                    if (allOffsetY <= 0) {
                        allOffsetY = 0;
                    }
                    if (mPicassoModel != null){
                        // Only the axis that actually moved is written, so the other model offset
                        // keeps its previous value.
                        if (Math.abs(dx) > 0) {
                            mPicassoModel.contentOffsetX = CameraLogTag.pxToDip(getContext(), allOffsetX);
                        }
                        if (Math.abs(dy) > 0) {
                            mPicassoModel.contentOffsetY = CameraLogTag.pxToDip(getContext(), allOffsetY);
                        }

                    }
                }
            };
        }
        if (getInnerView() == null) {
            return;
        }
        if (offsetListener != null) {
            getInnerView().removeOnScrollListener(offsetListener);
            getInnerView().addOnScrollListener(offsetListener);
        }
    }

    public SparseArray<PicassoModel> getCachedItems(){ return this.cachedItems; }

    @Keep
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Any adapter that is not a PicassoGridViewAdapter fails this cast with a
        // ClassCastException. The stored click listener is applied before the adapter is attached
        // to the inner view.
        this.adapter = (PicassoGridViewAdapter) adapter;
        this.adapter.setItemClickListener(mItemClickListener);
        if (getInnerView() == null) {
            return;
        }
        getInnerView().setAdapter(adapter);
    }

    /**
     * Rebuilds the layout manager only when there is no previous model, the previous model had no
     * adapter, the layout type changed, or a setting that shapes the layout changed (flow span
     * count or direction; circle radius, angles, visible count or rotation). Otherwise the
     * existing manager is kept.
     */
    public void setLayoutManagerAndDecoration(GridViewModel nowModel, GridViewModel lastModel) {
        if (getInnerView() == null) {
            return;
        }
        if (lastModel == null || lastModel.adapter == null
                || !lastModel.layoutType.equals(nowModel.layoutType)
                || (nowModel.isFlowLayout() && (nowModel.flowLayoutConfig.spanCount != lastModel.flowLayoutConfig.spanCount
                    || !lastModel.flowLayoutConfig.scrollDirection.equals(nowModel.flowLayoutConfig.scrollDirection)))
                || (nowModel.isCircleLayout() && (lastModel.circleLayoutConfig.radius != nowModel.circleLayoutConfig.radius
                        || lastModel.circleLayoutConfig.startAngle != nowModel.circleLayoutConfig.startAngle
                        || lastModel.circleLayoutConfig.endAngle != nowModel.circleLayoutConfig.endAngle
                        || lastModel.circleLayoutConfig.numberOfVisiableItems != nowModel.circleLayoutConfig.numberOfVisiableItems
                        || lastModel.circleLayoutConfig.rotateItem != nowModel.circleLayoutConfig.rotateItem))) {
            setLayoutManager(getInnerView(), nowModel);
        }

        // The flow decoration is replaced on every call, because edge insets and spacing are not
        // part of the comparison above.
        if (nowModel.isFlowLayout()) {
            if (spacesItemDecoration != null) {
                getInnerView().removeItemDecoration(spacesItemDecoration);
            }
            spacesItemDecoration = new SpacesItemDecoration(nowModel.flowLayoutConfig.edgeInsets, nowModel.isVerticalFlowLayout(),
                    nowModel.isVerticalFlowLayout() ? nowModel.flowLayoutConfig.rowSpacing : nowModel.flowLayoutConfig.columnSpacing);
            getInnerView().addItemDecoration(spacesItemDecoration);
        }
    }

    /**
     * Float.MIN_VALUE marks an offset as unset, and that axis is then skipped. Flow layouts apply
     * the offset in a posted Runnable that casts the manager to StaggeredGridLayoutManager, so
     * they need a flow manager already installed when it runs.
     */
    public void setContentOffset(GridViewModel model) {
        if (model.isVerticalFlowLayout() && model.contentOffsetY != Float.MIN_VALUE) {
          post(
              new Runnable() {
                @Override
                public void run() {
                    // scrollToPositionWithOffset(0, -offset) puts item 0 that many pixels before
                    // the start edge; for example, a contentOffsetY of 100 dip becomes an
                    // allOffsetY of 100 dip in pixels and a -100 dip pixel offset.
                    allOffsetY = CameraLogTag.dip2px(getContext(), model.contentOffsetY);
                    ((StaggeredGridLayoutManager)getInnerView().getLayoutManager()).scrollToPositionWithOffset(0, allOffsetY * (-1));
                }
              });
        } else if (model.isHorizontalFlowLayout() && model.contentOffsetX != Float.MIN_VALUE) {
          post(
              new Runnable() {
                @Override
                public void run() {
                    allOffsetX = CameraLogTag.dip2px(getContext(), model.contentOffsetX);
                    ((StaggeredGridLayoutManager)getInnerView().getLayoutManager()).scrollToPositionWithOffset(0, allOffsetX * (-1));
                }
              });
        } else if (model.isCircleLayout() && model.contentOffsetX != Float.MIN_VALUE) {
            PathLayoutManager layoutManager = (PathLayoutManager)getInnerView().getLayoutManager();
            // The circle layout is moved by the difference between the requested offset and the
            // manager's current scroll offset, and that difference is converted to pixels.
            layoutManager.updateOffsetX(CameraLogTag.dip2px(getContext(), model.contentOffsetX - layoutManager.getScrollOffset()));
        }
    }

    public void setLayoutManager(RecyclerView recyclerView, GridViewModel model) {
        // Item animations are turned off for both layout kinds.
        recyclerView.setItemAnimator(null);
        if (model.isFlowLayout()) {
            int spanCount = model.flowLayoutConfig.spanCount;
            int orientation = model.isVerticalFlowLayout() ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL;
            StaggeredGridLayoutManager layoutManager =
                    new StaggeredGridLayoutManager(spanCount, orientation) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return isScrollEnabled && super.canScrollHorizontally();
                        }

                        @Override
                        public boolean canScrollVertically() {
                            return isScrollEnabled && super.canScrollVertically();
                        }

                        @Override
                        public void onScrollStateChanged(int state) {
                            // Any exception from the base handler is caught and dropped here, so
                            // it never leaves this method.
                            try {
                                super.onScrollStateChanged(state);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public int computeVerticalScrollOffset(RecyclerView.State state) {
                            // Picks the smallest non-negative first completely visible position
                            // across spans, or -1 if every span reports -1; for example, [-1, 4,
                            // 2] gives 4 and then 2.
                            int[] firstVisibleItems = findFirstCompletelyVisibleItemPositions(null);
                            int firstVisibleItem = firstVisibleItems[0];
                            for (int firstPositions : firstVisibleItems) {
                                if (firstVisibleItem < 0 || firstPositions < firstVisibleItem && firstPositions >= 0) {
                                    firstVisibleItem = firstPositions;
                                }
                            }
                            // When refresh is disabled or no item is completely visible, the base
                            // computation is used unchanged.
                            if (!isRefreshEnable() || firstVisibleItem == -1) {
                                return super.computeVerticalScrollOffset(state);
                            }

                            PicassoModel headerCache = getCachedItems().get(0);

                            // With item 0 fully in view, the offset is just the RecyclerView's own
                            // scrollY.
                            if (firstVisibleItem == 0) {
                                int clientScrollY = recyclerView.getScrollY();
                                return clientScrollY;
                            } else {
                                // Add the cached header height and never report less than the tracked offset
                                int firstItemHeight = headerCache == null || headerCache.isNull()  ? 0 : headerCache.getViewParams().height;
                                // Otherwise the cached header height (0 when no usable header
                                // model is cached) is added to scrollY, and the larger of that sum
                                // and allOffsetY is reported.
                                int clientSrollY = recyclerView.getScrollY() + firstItemHeight;
                                if (clientSrollY > allOffsetY){
                                    return clientSrollY;
                                } else {
                                    return allOffsetY;
                                }
                            }
                        }
                    };
            recyclerView.setLayoutManager(layoutManager);
        } else {
            // Circle layout: the arc's circle is centred horizontally on the view's bottom edge,
            // with the view size and radius converted from dip to pixels.
            int picassoViewWidth = PicassoUtils.dip2px(getContext(), model.width);
            int picassoViewHeight = PicassoUtils.dip2px(getContext(), model.height);
            float radiusPx = PicassoUtils.dip2px(getContext(), model.circleLayoutConfig.radius);
            int startAngle = model.circleLayoutConfig.startAngle;
            int endAngle = model.circleLayoutConfig.endAngle;
            Path internalPath = new Path();
            RectF rcF = new RectF(picassoViewWidth / 2 - radiusPx, picassoViewHeight - radiusPx, picassoViewWidth / 2 + radiusPx, picassoViewHeight + radiusPx);
            // Android measures arc angles clockwise from the 3 o'clock direction, so 180 +
            // startAngle starts at 9 o'clock; for example, angles 0 to 180 trace the upper half
            // from left to right.
            internalPath.addArc(rcF, 180 + startAngle, endAngle - startAngle);
            PathMeasure pathMeasure = new PathMeasure(internalPath, false);
            int intervalPx;
            // The arc length is split into numberOfVisiableItems - 1 gaps so visible items sit at
            // both ends; for example, a 100 px radius and a 180° sweep give a length of about 314,
            // so 5 items give 314 / 4 = 78 px. With one item or fewer, the interval is the whole
            // arc.
            if (model.circleLayoutConfig.numberOfVisiableItems > 1) {
                intervalPx = (int)pathMeasure.getLength() / (model.circleLayoutConfig.numberOfVisiableItems - 1);
            } else {
                intervalPx = (int)pathMeasure.getLength();
            }
            // Converts the pixel interval to degrees as interval / (radius * π) * 180; for
            // example, 78 / (100π) * 180 ≈ 44.7°.
            float angle = (float)(intervalPx / (radiusPx * Math.PI) * 180);
            Path path = new Path();
            RectF extendRcF = new RectF(picassoViewWidth / 2 - radiusPx, picassoViewHeight - radiusPx, picassoViewWidth / 2 + radiusPx, picassoViewHeight + radiusPx);
            // The laid-out path extends the visible arc by one interval's angle at each end, so
            // items can move onto and off the visible part along the curve.
            path.addArc(extendRcF, 180 + startAngle - angle, endAngle - startAngle + 2 * angle);
            PathLayoutManager layoutManager = new PathLayoutManager(path, intervalPx, 0);
            // Items are rotated along the path only when rotateItem is set.
            layoutManager.setItemDirectionFixed(!model.circleLayoutConfig.rotateItem);
            layoutManager.setScrollMode(0);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * One-shot listener: when scrolling comes to rest with the smallest first visible position at
     * 1 or less, it asks the adapter to notifyUpdateView and then removes itself. Because Math.min
     * is used here, a span that reports -1 also meets the condition.
     */
    private RecyclerView.OnScrollListener scrollTopListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();
                int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                int firstVisibleItemPosition = firstVisibleItemPositions[0];
                for (int firstPosition : firstVisibleItemPositions) {
                    firstVisibleItemPosition = Math.min(firstPosition, firstVisibleItemPosition);
                }
                if (firstVisibleItemPosition <= 1) {
                    RecyclerView.Adapter adapter = getInnerView().getAdapter();
                    if (adapter instanceof PicassoGridViewAdapter){
                        ((PicassoGridViewAdapter) adapter).notifyUpdateView();
                    }
                    recyclerView.removeOnScrollListener(scrollTopListener);
                }
            }
        }
    };

    /**
     * Attaches only while a pull-down, load-more or notify is pending. Removing before adding
     * keeps a single registration.
     */
    public void addScrollTopListener() {
        if (scrollTopListener == null) {
            return;
        }
        if (isPullDown || isLoadMore || needNotify) {
            getInnerView().removeOnScrollListener(scrollTopListener);
            getInnerView().addOnScrollListener(scrollTopListener);
        }
    }

    @Keep
    @Override
    public PicassoGridViewAdapter getAdapter() {
        return adapter;
    }

    @Keep
    @Override
    public RecyclerView setInnerView(Context context) {
        // Called to create the inner view; the offsets are reset so a new RecyclerView starts at
        // zero.
        RecyclerView grid = new RecyclerView(context);
        grid.setNestedScrollingEnabled(true);
        initOffset();
        // Turning off clipping lets item views draw past their own bounds.
        grid.setClipChildren(false);
        grid.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        return grid;
    }

    /**
     * Positions outside the visible range go through the standard scrollTo path. A visible target
     * is scrolled vertically by its child's top so that it lands at the top edge.
     */
    public void moveToPosition(int position, boolean smooth) {
        if (getInnerView().getLayoutManager() == null) {
            return;
        }
        if (!(getInnerView().getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            defaultScrollTo(position, smooth);
            return;
        }

        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();
        int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
        int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);

        int firstVisibleItemPosition = firstVisibleItemPositions[0];
        int lastVisibleItemPosition = lastVisibleItemPositions[0];
        for (int firstPosition : firstVisibleItemPositions) {
            // This skips -1 entries from spans with no visible item, and takes the smallest real
            // first position.
            if (firstVisibleItemPosition < 0 || (firstPosition >= 0 && firstPosition < firstVisibleItemPosition)) {
                firstVisibleItemPosition = firstPosition;
            }
        }
        for (int lastPosition : lastVisibleItemPositions) {
            lastVisibleItemPosition = Math.max(lastPosition, lastVisibleItemPosition);
        }
        if (position < firstVisibleItemPosition) {
            // 第一个可见位置之前
            defaultScrollTo(position, smooth);
        } else if (position <= lastVisibleItemPosition) {
            // 显示内的
            View topChild = getInnerView().getChildAt(position - firstVisibleItemPosition);
            int scrollHeight = topChild.getTop();
            if (smooth) {
                getInnerView().smoothScrollBy(0, scrollHeight);
            } else {
                getInnerView().scrollBy(0, scrollHeight);
            }
        } else {
            // 最后一个可见位置之后
            defaultScrollTo(position, smooth);
        }

        // Reaching item 0 sets the tracked vertical offset back to 0.
        if (position == 0){
            allOffsetY = 0;
        }

    }

    public void defaultScrollTo(int position, boolean smooth) {
        if (smooth) {
            getInnerView().smoothScrollToPosition(position);
        } else {
            getInnerView().scrollToPosition(position);
        }
    }

    /**
     * XPBinder gets a weak reference to the inner RecyclerView, not to this container.
     */
    @Override
    public WeakReference<View> getXpbInnerView() {
        return new WeakReference<>((View) getInnerView());
    }

    /**
     * Scroll values reported to XPBinder are the tracked offsets, not values read from the view.
     */
    @Override
    public int getXPBinderScrollX() {
        return allOffsetX;
    }

    @Override
    public int getXPBinderScrollY() {
        return allOffsetY;
    }

    public void initOffset() {
        allOffsetX = 0;
        allOffsetY = 0;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public boolean isPullDown() {
        return isPullDown;
    }

    public void setPullDown(boolean pullDown) {
        isPullDown = pullDown;
    }

    public int getAllOffsetX() {
        return allOffsetX;
    }

    public void setAllOffsetX(int allOffsetX) {
        this.allOffsetX = allOffsetX;
    }

    public int getAllOffsetY() {
        return allOffsetY;
    }

    public void setAllOffsetY(int allOffsetY) {
        this.allOffsetY = allOffsetY;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }


    /**
     * A y of 0 or less goes to item 0 and ignores x. Otherwise the view scrolls by the difference
     * from the tracked offsets; for example, allOffsetY 300 and y 500 scroll by 200. The tracked
     * values change only if the offset listener is attached.
     */
    public void smoothMoveTo(int x, int y) {
        if (y <= 0) {
            moveToPosition(0, true);
        } else {
            getInnerView().smoothScrollBy(x - allOffsetX, y - allOffsetY);
        }
    }

    /**
     * Same as smoothMoveTo but immediate. The assignments afterwards overwrite anything the offset
     * listener added during the scroll, so the tracked offsets equal the request even if the list
     * could not move that far.
     */
    public void moveTo(int x, int y) {
        if (y <= 0) {
            moveToPosition(0, false);
        } else {
            getInnerView().scrollBy(x - allOffsetX, y - allOffsetY);
        }
        allOffsetY = y;
        allOffsetX = x;
    }

    /**
     * Returns {smallest first, largest last} visible positions across spans, the path manager's
     * own array, or {0, 0} for any other manager.
     */
    public int[] getVisibleItems() {
        int firstVisibleItemPosition;
        int lastVisibleItemPosition;
        int[] visibleItems = new int[2];
        if (getInnerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();
            int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
            int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
            firstVisibleItemPosition = firstVisibleItemPositions[0];
            lastVisibleItemPosition = lastVisibleItemPositions[0];
            for (int firstPosition : firstVisibleItemPositions) {
                firstVisibleItemPosition = Math.min(firstPosition, firstVisibleItemPosition);
            }
            for (int lastPosition : lastVisibleItemPositions) {
                lastVisibleItemPosition = Math.max(lastPosition, lastVisibleItemPosition);
            }
            visibleItems[0] = firstVisibleItemPosition;
            visibleItems[1] = lastVisibleItemPosition;
        } else if (getInnerView().getLayoutManager() instanceof PathLayoutManager) {
            PathLayoutManager pathLayoutManager = (PathLayoutManager)getInnerView().getLayoutManager();
            visibleItems = pathLayoutManager.getVisibleItems();
        }
        return visibleItems;
    }

    /**
     * Like getVisibleItems but for completely visible items; when choosing the first position it
     * skips -1 entries from spans that have no completely visible item.
     */
    public int[] getCompletelyVisibleItems() {
        int firstVisibleItemPosition;
        int lastVisibleItemPosition;
        int[] visibleItems = new int[2];
        if (getInnerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getInnerView().getLayoutManager();
            int[] firstVisibleItemPositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
            int[] lastVisibleItemPositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
            firstVisibleItemPosition = firstVisibleItemPositions[0];
            lastVisibleItemPosition = lastVisibleItemPositions[0];
            for (int firstPosition : firstVisibleItemPositions) {
                if (firstVisibleItemPosition < 0 || firstPosition < firstVisibleItemPosition
                        && firstPosition >= 0) {
                    firstVisibleItemPosition = firstPosition;
                }
            }
            for (int lastPosition : lastVisibleItemPositions) {
                lastVisibleItemPosition = Math.max(lastPosition, lastVisibleItemPosition);
            }
            visibleItems[0] = firstVisibleItemPosition;
            visibleItems[1] = lastVisibleItemPosition;
        } else if (getInnerView().getLayoutManager() instanceof PathLayoutManager) {
            PathLayoutManager pathLayoutManager = (PathLayoutManager)getInnerView().getLayoutManager();
            visibleItems = pathLayoutManager.getVisibleItems();
        }
        return visibleItems;
    }

    /**
     * Only the staggered manager built in setLayoutManager consults this flag.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        isScrollEnabled = scrollEnabled;
    }

}
