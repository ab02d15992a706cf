/*
 * Shows one RecyclerView item at a time as a snapping pager, with an optional dot indicator and
 * timed auto-flip. initView builds the inner ScrollPageRecyclerView, a SmoothScrollLayoutManager
 * and a ViewPagerSnapHelper. Its scroll listener turns adapter positions into page indices and
 * reports ViewPager-style scroll, state and selection events to the inner view's listeners.
 * Programmatic jumps go through setPageIndex, and a Handler loop calls autoFlip. curItemIndex and
 * onEndDragPageIndex are shared by these paths so a page already reached is not jumped to again.
 * setAdapter must come before the methods that read the adapter, such as setDirection,
 * setCircularScrollEnable, setPageIndex and startAutoFlip.
 */
package com.dianping.picassocommonmodules.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.render.list.ListComponentView;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.PaladinResources;

/**
 * 惰性滚动pageview
 */
public class LazyViewPager extends FrameLayout implements ListComponentView {

    /**
     * Values stored in direction; each one is mapped onto the matching LinearLayoutManager
     * orientation.
     */
    public static final int HORIZONTAL     = 0;
    public static final int VERTICAL = 1;

    /**
     * The only message code mHandler acts on; each one handled schedules the next.
     */
    private static final int MSG_AUTO_FLIP      = 1001;

    private OnPageChangedListener   mPageChangeListener;
    private OnPageEndDraggingListener mPageEndDraggingListener;

    private PicassoNavigationDot    mNaviDot;
    /**
     * Page index where the last drag ended, or -1 before any; setPageIndex returns early when
     * asked for this page.
     */
    private int onEndDragPageIndex = -1;
    /**
     * Current page index, where -1 means none yet; setItemCountChanged resets it to -1 so that the
     * next setPageIndex is not skipped.
     */
    private int curItemIndex = -1;
    /**
     * Positions captured in the last onScrolled call; lastFirstVisibleItemPosition detects when
     * the leading item changes.
     */
    private int findFirstVisibleItemPosition = -1;
    private int lastFirstVisibleItemPosition = -1;
    private int firstCompletelyVisibleItemPosition = -1;

    private boolean showPageControl;
    private boolean autoPlay;
    /**
     * Set by setPageIndex(int, int): true when the adapter gives no positive gap for that page. It
     * decides between plain smooth scrolling and snap-helper paging.
     */
    private boolean isFilled;
    /**
     * Milliseconds; setAutoPlayTimeInteval multiplies its seconds argument by 1000, so 3 becomes
     * 3000.
     */
    private int autoPlayTimeInteval;
    private boolean circularScrollEnable = false;   //是否可以循环上下滚动

    private SparseArray<PicassoModel> cachedItems = new SparseArray<>();

    private int direction;//滚动的方向

    private LinearLayoutManager  mLinearLayoutManager;

    private ScrollPageRecyclerView mRecyclerView;

    private PCSSrollPageViewAdapter adapter = null;

    /**
     * While true, setShowPageControl and setAutoPlay reapply their value even when it is
     * unchanged.
     */
    private boolean isItemCountChanged  = false;

    /**
     * Scroll distance since the first visible item last changed, used to compute the fraction
     * reported in onPageScrolled.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    static {
        PaladinResources.record("368084a1fd7ae901e7fe9b89483ffd1e");
    }

    public SparseArray<PicassoModel> getCachedItems() {
        return cachedItems;
    }

    @Override
    public RecyclerView getInnerView() {
        return mRecyclerView;
    }

    /**
     * Registered listeners receive the notifyListeners* calls made by the scroll listener in
     * initView.
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        mRecyclerView.addOnPageChangeListener(pageChangeListener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        mRecyclerView.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Any adapter other than PCSSrollPageViewAdapter fails this cast; the inner view is
        // created in the constructor, so it is normally present.
        this.adapter = (PCSSrollPageViewAdapter) adapter;
        if(mRecyclerView!=null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    ViewPagerSnapHelper snapHelper;

    public ViewPagerSnapHelper getSnapHelper() {
        return snapHelper;
    }

    /**
     * Auto-flip is resumed on appear and paused on disappear only when autoPlay is on.
     */
    public void onAppear(){
        if (autoPlay) {
            startAutoFlip();
        }
    }

    public void onDisappear(){
        if (autoPlay) {
            stopAutoFlip();
        }
    }

    public void setBounce(boolean canBounce){
        if(mRecyclerView != null){
            mRecyclerView.setBounce(canBounce);
        }
    }

    public LazyViewPager(Context context) {
        this(context, null);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * This runs from the constructor while direction still holds its default 0, so the first
     * orientation is always horizontal until setDirection changes it.
     */
    protected void initView() {
        if(mRecyclerView == null) {
            mRecyclerView = new ScrollPageRecyclerView(getContext());
            mRecyclerView.setLazyViewPager(this);
        }
        // Keeps focus on the pager itself rather than on views inside the pages.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager smoothLayoutManager = new SmoothScrollLayoutManager(getContext());
        mLinearLayoutManager = smoothLayoutManager;
        if(direction == HORIZONTAL) {
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        snapHelper=new ViewPagerSnapHelper();
        // The snap helper reports an adapter position, and onPageEndDragging converts it to a page
        // index.
        snapHelper.setOnEndDragListener(new OnPageEndDraggingListener() {
            @Override
            public void onEndDragging(int pageIndex) {
                onPageEndDragging(pageIndex);
            }
        });
        snapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dx == 0 && dy == 0) return; //这里offsetX值没变化的时候不用更新
                offsetX += dx;
                offsetY += dy;
                findFirstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                firstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
                // The delta that crosses into a new first item is dropped by this reset, so the
                // offsets always measure how far the view has moved into the current leading item.
                if(findFirstVisibleItemPosition != -1 && lastFirstVisibleItemPosition != findFirstVisibleItemPosition) {
                    lastFirstVisibleItemPosition = findFirstVisibleItemPosition;
                    offsetX = offsetY = 0;
                }
                // Without circular scrolling, adapter position p is page p-1; with circular
                // scrolling no shift is applied.
                int offset = circularScrollEnable ? 0 : 1;
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(findFirstVisibleItemPosition);
                if(viewHolder != null && viewHolder instanceof PCSSrollPageViewAdapter.BasicViewHolder) {
                    if(direction == HORIZONTAL) {
                        int targetWidth = ((PCSSrollPageViewAdapter.BasicViewHolder) viewHolder).listItemView.getMeasuredWidth();
                        // A backward scroll gives a negative offset, which is wrapped into the
                        // item: width 1000 and offsetX -300 give 700, reported as fraction 0.7.
                        int curOffsetX = offsetX >= 0 ? offsetX : offsetX + targetWidth;
                        if(targetWidth != 0) {
                            mRecyclerView.notifyListenersOnPageScrolled(findFirstVisibleItemPosition - offset, (float)curOffsetX / targetWidth, curOffsetX);
                        }
                    } else {
                        int targetHeight = ((PCSSrollPageViewAdapter.BasicViewHolder) viewHolder).listItemView.getMeasuredHeight();
                        int curOffsetY = offsetY >= 0 ? offsetY : offsetY + targetHeight;
                        if(targetHeight != 0) {
                            mRecyclerView.notifyListenersOnPageScrolled(findFirstVisibleItemPosition - offset, (float)curOffsetY / targetHeight, curOffsetY);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is idle; offsets are cleared only when the first visible item is also
                // fully visible, which means it sits exactly on a page boundary.
                if(newState == 0 && findFirstVisibleItemPosition == firstCompletelyVisibleItemPosition) {
                    offsetX = offsetY = 0;
                }
                mRecyclerView.notifyListenersOnPageStateChange(newState);
                View view = snapHelper.findSnapView(mLinearLayoutManager);
                if(view==null){
                    return;
                }
                int position = mLinearLayoutManager.getPosition(view);

                // Circular example: 4 real items and snapped position 9 give page 1. Non-circular:
                // position 3 gives page 2, and position 0 is clamped to page 0.
                if(circularScrollEnable) {
                    if(adapter.getRealItemCount() != 0) {
                        position = position % adapter.getRealItemCount();
                    }
                } else {
                    position = position -1;
                    if(position<0){
                        position=0;
                    }
                }

                if(newState == 0) {//如果滑动结束，进行page切换
                    mRecyclerView.setPageIndex(position);
                    // Selection fires once per real change, and only when some item is fully
                    // visible, so a scroll that settles half-way reports nothing.
                    if (curItemIndex != position && mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() != -1) {
                        curItemIndex = position;
                        if (mPageChangeListener != null) {
                            mPageChangeListener.onChanged(curItemIndex);
                        }
                        mRecyclerView.notifyListenersOnPageSelected(curItemIndex);
                        setShowDot();
                    }
                }
            }
        });
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(mRecyclerView,params);

        mNaviDot = new PicassoNavigationDot(getContext());
        LayoutParams dotParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        dotParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Dots sit centered 6dp above the bottom edge, drawn over the pages.
        dotParams.bottomMargin = PicassoUtils.dip2px(getContext(),6);

        addView(mNaviDot,dotParams);
        setShowDot();
    }

    private void onPageEndDragging(int pageIndex) {
        this.onEndDragPageIndex = getPageIndex(pageIndex);
        if (mPageEndDraggingListener != null) {
            mPageEndDraggingListener.onEndDragging(onEndDragPageIndex);
        }
    }

    /**
     * Negative input keeps curItemIndex. Non-circular with 3 real items: 0 gives 0, 3 gives 2, and
     * 4 is out of range and keeps curItemIndex. Circular input is reduced modulo the real count.
     */
    private int getPageIndex(int pageIndex) {
        int result = curItemIndex;
        if(pageIndex >= 0) {
            if(circularScrollEnable) {
                if(adapter.getRealItemCount() != 0) {
                    result = pageIndex % adapter.getRealItemCount();
                }
            } else {
                if(pageIndex <= adapter.getRealItemCount()) {
                    result = pageIndex == 0 ? 0 : pageIndex - 1;
                }
            }
        }
        return result;
    }

    /**
     * Pushes the mode to the adapter too, because position-to-page mapping differs between the two
     * modes.
     */
    public void setCircularScrollEnable(boolean circularScrollEnable) {
        if(this.circularScrollEnable != circularScrollEnable) {
            this.circularScrollEnable = circularScrollEnable;
            adapter.setCircularScrollEnable(circularScrollEnable);
        }
    }

    /**
     * Jumps without animation, and the gap from adapter.getItemGap becomes the pixel offset of the
     * target item. isFilled is updated even when the jump itself is skipped. In circular mode the
     * target is pageIndex + circle*50, so page 2 with circle 3 lands on position 152. Otherwise it
     * is pageIndex + 1. No upper bound check is made here.
     */
    public void setPageIndex(int pageIndex, int circle) {
        int gap = 0;
        int[] itemGap = adapter.getItemGap();
        if(itemGap!=null&&pageIndex<itemGap.length&&pageIndex>=0){
            gap = itemGap[pageIndex];
        }
        if(gap>0){
            isFilled=false;
        }else{
            isFilled=true;
        }
        if (pageIndex < 0
                || pageIndex == curItemIndex
                || pageIndex == onEndDragPageIndex) {
            return;
        }
        curItemIndex = pageIndex;
        onEndDragPageIndex = pageIndex;
        setShowDot();
        if(circularScrollEnable) {
            mLinearLayoutManager.scrollToPositionWithOffset(pageIndex + circle * 50, gap);
        } else {
            mLinearLayoutManager.scrollToPositionWithOffset(pageIndex + 1, gap);
        }
    }

    /**
     * Animated jump, bounded by the real item count. When pages have a gap, the snap helper does
     * the paging. Otherwise non-circular mode scrolls to the shifted position pageIndex + 1, and
     * circular mode scrolls to the bare pageIndex.
     */
    public void setPageIndex(int pageIndex) {
        if (pageIndex < 0
                || pageIndex >= adapter.getRealItemCount()
                || pageIndex == curItemIndex
                || pageIndex == onEndDragPageIndex) {
            return;
        }

        curItemIndex = pageIndex;
        onEndDragPageIndex = pageIndex;
        setShowDot();
        if (!isFilled) {
            snapHelper.setPageIndex(pageIndex);
        } else {
            if (!circularScrollEnable) {
                mRecyclerView.smoothScrollToPosition(pageIndex + 1);
            } else {
                mRecyclerView.smoothScrollToPosition(pageIndex);
            }
        }
    }

    public PicassoNavigationDot getNaviDot(){
        return mNaviDot;
    }

    /**
     * Only acts on a change, or while the item count is marked as changed.
     */
    public void setShowPageControl(boolean show){
        if(show != showPageControl || isItemCountChanged){
            showPageControl=show;
            setShowDot();
        }
    }
    /**
     * The inner view, the adapter and the layout manager must all agree on the axis, and the dots
     * are hidden once the direction is vertical.
     */
    public void setDirection(int direction){
        if(direction != this.direction) {
            this.direction = direction;
            mRecyclerView.setDirection(direction);
            adapter.setDirection(direction);
            if (this.direction == HORIZONTAL) {
                mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            } else {
                mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
            setShowDot();
        }
    }

    public void setDisableScroll(boolean disable){
        mRecyclerView.setDisableScroll(disable);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.mPageChangeListener = listener;
    }

    public void setOnPageEndDraggingListener(OnPageEndDraggingListener listener) {
        this.mPageEndDraggingListener = listener;
    }
    /**
     * Clicks are detected by the inner view's touch handling, since it covers the whole frame.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mRecyclerView.setOnTouchClickListener(listener);
    }

    public void setItemCountChanged(boolean isItemCountChanged){
        this.isItemCountChanged = isItemCountChanged;
        if(isItemCountChanged){
            curItemIndex=-1;
        }
    }
    /**
     * The adapter is read only when the first two conditions hold, which lets initView call this
     * before any adapter is set. Dots show only for more than one real page.
     */
    public  void setShowDot(){
        if(showPageControl&&direction==HORIZONTAL&& adapter.getRealItemCount()>1) {
            mNaviDot.setTotalDot(adapter.getRealItemCount());
            mNaviDot.setCurrentIndex(curItemIndex);
            mNaviDot.setVisibility(View.VISIBLE);
        }else {
            mNaviDot.setVisibility(View.GONE);
        }
    }

    public void setAutoPlay(boolean isAutoPlay) {
        if(isAutoPlay != autoPlay || isItemCountChanged) {
            autoPlay = isAutoPlay;
            if(isAutoPlay) {
                startAutoFlip();
            } else {
                stopAutoFlip();
            }
        }
        autoPlay = isAutoPlay;
    }

    public void setAutoPlayTimeInteval(int timeInterval) {
        autoPlayTimeInteval = timeInterval * 1000;
    }

    /**
     * Cancels any pending flip first so at most one message is queued; fewer than two real items
     * never flip.
     */
    public void startAutoFlip() {
        stopAutoFlip();
        if(!autoPlay
                || adapter.getRealItemCount() < 2) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(MSG_AUTO_FLIP, autoPlayTimeInteval);
    }

    public void stopAutoFlip() {
        mHandler.removeMessages(MSG_AUTO_FLIP);
    }
    public void setDotNormalColor(int normalColor) {
        mNaviDot.setDotNormalColor(normalColor);
    }
    public void setDotPressedColor(int pressedColor) {
        mNaviDot.setDotPressedColor(pressedColor);
    }

    public void setDotNormalDrawable(int normalDrawableId) {
        mNaviDot.setDotNormalId(normalDrawableId);
    }

    public void setDotPressedDrawable(int pressedDrawableId) {
        mNaviDot.setDotPressedId(pressedDrawableId);
    }

    public void setDotLayoutParams(LayoutParams dotlayout){
        mNaviDot.setLayoutParams(dotlayout);
    }

    /**
     * Skips the flip when the context is not an Activity, when the user is touching, or when the
     * last touch-up was less than one interval ago.
     */
    void autoFlip() {
        if(getContext() == null || !(getContext() instanceof Activity)) {
            return;
        }

        if(mRecyclerView != null && mRecyclerView.getIsTouch()) {
            return;
        }

        if(SystemClock.elapsedRealtime() - mRecyclerView.getLastTouchUpTime() < autoPlayTimeInteval) {
            return;
        }

        View view = snapHelper.findSnapView(mLinearLayoutManager);
        if(view == null){
            return;
        }
        // May be -1 when no item is fully visible, in which case the first partly visible item
        // plus one is used.
        int position = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (isFilled) {
            if (circularScrollEnable) {
                if (position >= 0) {
                    mRecyclerView.smoothScrollToPosition(position + 1);
                } else {
                    mRecyclerView.smoothScrollToPosition(mLinearLayoutManager.findFirstVisibleItemPosition() + 1);
                }
            } else {

                // Non-circular position 0 maps to page 0 just like position 1, so the next page is
                // at position 2.
                if (position > 0) {
                    mRecyclerView.smoothScrollToPosition(position + 1);
                } else if (position == 0) {
                    mRecyclerView.smoothScrollToPosition(position + 2);
                } else {
                    mRecyclerView.smoothScrollToPosition(mLinearLayoutManager.findFirstVisibleItemPosition() + 1);
                }
            }
        } else {
            // With gaps between pages, stepping forward is left to the snap helper.
            snapHelper.scrollToNext();
        }
    }

    /**
     * Only stored and returned here.
     */
    private boolean updating = false;
    public void setUpdating(boolean b) {
        updating = b;
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * The no-argument Handler is tied to the looper of the thread building this view. Each flip
     * reschedules itself through startAutoFlip, which stops the loop once autoPlay is off.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == MSG_AUTO_FLIP){
                autoFlip();
                startAutoFlip();
            }
        }
    };

    /**
     * 页面切换的监听器
     */
    public interface OnPageChangedListener {
        public void onChanged(int page);

    }
    public interface OnPageEndDraggingListener {
        void onEndDragging(int pageIndex);
    }

    /**
     * Replaces the default scroller so that the speed of animated page changes depends on the
     * pager's size along the scrolling axis.
     */
    class SmoothScrollLayoutManager extends LinearLayoutManager {
        public SmoothScrollLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // This value is milliseconds per pixel. At densityDpi 480 the base is 0.3125,
                    // and a pxToDip result of 300 scales it to 0.15625. A zero size keeps the base
                    // value, which avoids dividing by zero.
                    float speed = (150f / displayMetrics.densityDpi);
                    if(direction == HORIZONTAL) {
                        if(recyclerView.getWidth() == 0) {
                            return speed;
                        }
                        speed = speed * 150f / CameraLogTag.pxToDip(recyclerView.getContext(), recyclerView.getWidth());
                    } else if(direction == VERTICAL) {
                        if(recyclerView.getHeight() == 0) {
                            return speed;
                        }
                        speed = speed * 150f / CameraLogTag.pxToDip(recyclerView.getContext(), recyclerView.getHeight());
                    }
                    return speed;
                }
            };
            smoothScroller.setTargetPosition(position);

            startSmoothScroll(smoothScroller);
        }
    }

}
