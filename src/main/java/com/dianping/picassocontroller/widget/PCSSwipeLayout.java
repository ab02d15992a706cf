/*
 * Implements pull-to-refresh for one scrollable child by acting as its nested-scrolling parent:
 * downward drags the child cannot absorb grow a header view's height and shift the child down by
 * the same amount. onNestedPreScroll damps each drag step with calculateDistanceY and passes it to
 * moveSpinner. onStopNestedScroll then calls handlerAction, which either animates into the
 * refreshing state or animates the header back to zero. The refreshing flag, mCurrentAction and
 * isConfirm are shared by these paths. finishPullRefresh is the external call that ends a refresh,
 * and setRefreshView must create headerView before a pull reaches moveSpinner.
 */
package com.dianping.picassocontroller.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.android.paladin.b;

/**
 * NestedScrollingParent 实现下拉刷新
 */
public class PCSSwipeLayout extends FrameLayout implements NestedScrollingParent {
    /**
     * Divides the damping ratio in calculateDistanceY; at 1 it leaves the ratio unchanged.
     */
    private static final float overFlow = 1;//下拉的最大值系数
    private static final float DAMPING = 0.4f;// 阻尼系数 这个值越小，头部越难拉下来
    private final static int INVALID = -1; //默认状态
    private final static int PULL_REFRESH = 0; //下拉刷新

    private boolean mPullRefreshEnable = false;
    /**
     * Set true in startRefresh and cleared only by resetRefreshState, so it stays true until the
     * header has fully collapsed after finishPullRefresh.
     */
    private volatile boolean mRefreshing = false;

    /**
     * True from finishPullRefresh until the collapse animation ends and resetRefreshState runs.
     */
    private volatile boolean mStoppingRefresh = false;

    private NestedScrollingParentHelper parentHelper;
    private View mTargetView;   //可滑动内容view
    private OnRefreshListener onRefreshListener;   //下拉刷新监听

    private PCSRefreshView headerView;
    private ValueAnimator headerViewAnimator;
    /**
     * Header height a pull must reach on release for handlerAction to start a refresh; also the
     * height startRefresh animates to.
     */
    private volatile float refreshViewHeight = 0; //下拉刷新view的高度
    /**
     * Divisor for the header's progress rotation, so a header at this height reports a ratio of 1.
     */
    private volatile float refreshViewFlowHeight = 0; //下拉刷新view的最大高度

    private int mCurrentAction = INVALID; //当前执行的事件
    /**
     * Latches pull mode once per gesture; cleared when the header shrinks to 0, when the nested
     * scroll stops, or on reset.
     */
    private boolean isConfirm = false;  //用于判断是否By被child view消费

    static {
        b.a("88e9cf1ab28dbdd97df23eeb14fba43c");
    }

    public PCSSwipeLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public PCSSwipeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PCSSwipeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        parentHelper = new NestedScrollingParentHelper(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Taken as the first child at attach time, so the scrollable content must be child 0 by
        // then.
        mTargetView = this.getChildAt(0);
    }

    public void setRefreshView() {
        // The header starts with height 0 and stays invisible until a pull grows its height.
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        headerView = new PCSRefreshView(getContext());
        addView(headerView, headerParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.mPullRefreshEnable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepting only while enabled means a disabled layout gets no nested pre-scroll or stop
        // callbacks.
        return this.mPullRefreshEnable;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);

        // The end of a nested scroll is where the release decision (refresh or collapse) is made.
        handlerAction();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // For RecyclerView targets only finger-driven steps count; settling scrolls after release
        // are ignored, so a fling cannot grow the header.
        if (target instanceof RecyclerView &&
                ((RecyclerView) target).getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
            return;//避免在滑动状态未结束前进入刷新状态
        }

        if (!this.mPullRefreshEnable) {
            return;
        }

        // A mostly horizontal step is ignored only for a horizontal LinearLayoutManager; other
        // horizontal steps still reach the pull logic.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (target instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) target;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null && manager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        return; //横向滑动的recyclerView不做处理
                    }
                }
            }
        }

        // The int cast truncates small steps: with a factor of 0.32, dy = -2 gives -0.64, which
        // becomes 0, so a tiny pull neither enters pull mode nor moves the header.
        int dyComputed = (int) calculateDistanceY(target, dy);
        // Pull mode starts only on a downward step while the child is already at its top.
        if (!isConfirm && dyComputed < 0 && !canChildScrollUp()) {
            mCurrentAction = PULL_REFRESH;
            isConfirm = true;
        }

        // While refreshing, a downward pull at or above the threshold is swallowed so the header
        // does not stretch further; otherwise the raw, undamped dy is used so an upward scroll
        // collapses the header one to one.
        if (isRefreshing()) {
            //如果正在刷新，就不在拉伸刷新view，消耗掉滚动事件
            if (dyComputed < 0 && getHeaderViewHeight() >= refreshViewHeight) {
                consumed[1] = dy;
                return;
            }
            dyComputed = dy;
        }

        // moveSpinner treats positive values as growth, hence the negation. The whole dy is
        // consumed so the child does not also scroll while the header moves.
        if (moveSpinner(-dyComputed)) {
            consumed[1] = dy;
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings are consumed while any header is showing so the content does not fling underneath
        // it.
        return getHeaderViewHeight() > 0;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    private double calculateDistanceY(View target, int distance) {
        int mTargetViewHeight = target.getMeasuredHeight();
        // The ratio shrinks as the child is pushed down, because getY includes the translation
        // applied by moveTargetView. Example: height 1000 and getY 200 give (1000 - 200) / 1000 *
        // 0.4 = 0.32, so dy = -50 becomes -16.
        double t = (mTargetViewHeight - Math.abs(target.getY())) / (double) overFlow / mTargetViewHeight * DAMPING;
        double signum = 0.01;//往下拉的系数初始为0.01,如果下滑反弹系数一直为0。则一直不会填充布局
        // The factor never drops below 0.01; with height 1000 that floor applies once getY reaches
        // 975.
        if (!(t <= signum))
            signum = t;
        return distance * signum;
    }

    /**
     * 处理事件，移动headerView和targetView
     */
    private boolean moveSpinner(float dyComputed) {
        // Outside pull mode it returns false, so onNestedPreScroll leaves the step for the child.
        if (mPullRefreshEnable && mCurrentAction == PULL_REFRESH) {
            FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
            headerLayoutParams.height = (int) (headerLayoutParams.height + dyComputed);

            // Clamped at 0; reaching 0 leaves pull mode, so the next pull must pass the
            // canChildScrollUp check again.
            if (headerLayoutParams.height < 0) {
                headerLayoutParams.height = 0;
            }
            if (headerLayoutParams.height == 0) {
                isConfirm = false;
                mCurrentAction = INVALID;
            }
            headerView.setLayoutParams(headerLayoutParams);

            if (onRefreshListener != null) {
                onRefreshListener.onPullingDown(dyComputed, headerLayoutParams.height, refreshViewFlowHeight);
            }

            // Rotation is height over max height; for example 60 / 120 gives 0.5.
            headerView.setProgressRotation(headerLayoutParams.height / refreshViewFlowHeight);
            moveTargetView(headerLayoutParams.height);

            return true;
        }
        return false;
    }

    //移动targetView
    private void moveTargetView(float translationY) {
        if (mTargetView != null) {
            mTargetView.setTranslationY(translationY);
        }
    }

    private void handlerAction() {
        // While refreshing, the header is left at its height until finishPullRefresh collapses it.
        if (isRefreshing()) {
            return;//刷新中，由外部手动结束刷新状态
        }

        isConfirm = false;
        if (mPullRefreshEnable && mCurrentAction == PULL_REFRESH) {
            FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
            // At or past the threshold a refresh starts; a partial pull animates back; an empty
            // header just clears state.
            if (headerLayoutParams.height >= refreshViewHeight) {
                startRefresh(headerLayoutParams.height);
            } else if (headerLayoutParams.height > 0) {
                resetHeaderView(headerLayoutParams.height);
            } else {
                resetRefreshState();
            }
        }
    }

    private int getHeaderViewHeight() {
        if (headerView == null || headerView.getLayoutParams() == null) {
            return 0;
        }
        return headerView.getLayoutParams().height;
    }

    /**
     * Public, so callers can trigger a refresh without a drag. Refreshing is set before the 300 ms
     * grow animation, so drags during it already take the refreshing path.
     */
    public void startRefresh(int initHeight) {
        if (headerViewAnimator != null && headerViewAnimator.isRunning()) {
            headerViewAnimator.cancel();
        }
        this.mRefreshing = true;
        this.mCurrentAction = PULL_REFRESH;

        headerViewAnimator = ValueAnimator.ofFloat(initHeight, refreshViewHeight);
        headerViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
                layoutParams.height = (int) ((float) valueAnimator.getAnimatedValue());
                headerView.setLayoutParams(layoutParams);
                moveTargetView(layoutParams.height);
            }
        });
        // onRefresh fires only if the grow animation ran to completion; a cancel from
        // finishPullRefresh or a new startRefresh skips it.
        headerViewAnimator.addListener(new RefreshAnimatorListener() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!canceled) {
                    headerView.startAnimation();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                headerViewAnimator = null;
            }
        });
        headerViewAnimator.setDuration(300).start();
    }

    /**
     * Animates the header and child from initHeight down to 0 over 300 ms, then clears all refresh
     * flags.
     */
    private void resetHeaderView(int initHeight) {
        headerView.stopAnimation();

        if (headerViewAnimator != null && headerViewAnimator.isRunning()) {
            headerViewAnimator.cancel();
        }
        headerViewAnimator = ValueAnimator.ofFloat(initHeight, 0);
        headerViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
                layoutParams.height = (int) ((float) valueAnimator.getAnimatedValue());
                headerView.setLayoutParams(layoutParams);
                headerView.setProgressRotation(layoutParams.height / refreshViewFlowHeight);
                moveTargetView(layoutParams.height);
            }
        });
        headerViewAnimator.addListener(new RefreshAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Also runs when the animator is cancelled, since cancel ends the animation, so
                // flags are cleared either way.
                resetRefreshState();
                headerViewAnimator = null;
            }
        });
        headerViewAnimator.setDuration(300).start();
    }

    private void resetRefreshState() {
        mStoppingRefresh = false;
        mRefreshing = false;
        isConfirm = false;
        mCurrentAction = INVALID;
    }

    public boolean canChildScrollUp() {
        if (this.mTargetView == null) {
            return false;
        }

        // Direction -1 asks whether the content can still scroll toward its top; false means it is
        // at the top.
        return ViewCompat.canScrollVertically(mTargetView, -1);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void finishPullRefresh() {
        if (headerViewAnimator != null && headerViewAnimator.isRunning()) {
            headerViewAnimator.cancel();
        }
        mStoppingRefresh = true;
        // The returned value is how long the success animation runs; the collapse waits that many
        // milliseconds, or starts at once when it is 0 or less.
        int delayTime = headerView.successAnimation();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The collapse starts from the header's measured height, not its layout-params
                // height.
                resetHeaderView(headerView == null ? 0 : headerView.getMeasuredHeight());
            }
        };
        if (delayTime > 0) {
            postDelayed(r, delayTime);
        } else {
            r.run();
        }
    }

    public PCSRefreshView getHeaderView() {
        return headerView;
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.mPullRefreshEnable = pullRefreshEnable;
    }

    public boolean isRefreshing() {
        return this.mRefreshing;
    }

    public boolean isStoppingRefresh() {
        return this.mStoppingRefresh;
    }

    public void setRefreshHeight(int h) {
        refreshViewHeight = h;
        // The max height equals the threshold, so the rotation reaches 1 exactly at the refresh
        // point.
        refreshViewFlowHeight = refreshViewHeight * 1;
    }

    /**
     * 设置headerview背景色
     */
    public void setRefreshBgColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public boolean isPullRefreshEnable() {
        return this.mPullRefreshEnable;
    }

    public interface OnRefreshListener {
        /**
         * 下拉刷新回调监听
         */
        void onRefresh();

        /**
         * 下拉过程回调监听
         *
         * @param dy         本次滑动距离
         * @param dragHeight 拖动状态总距离
         * @param maxHeight  可滑动的最大距离
         */
        void onPullingDown(float dy, int dragHeight, float maxHeight);
    }

    /**
     * No-op adapter, so the anonymous listeners above override only the callbacks they need.
     */
    static class RefreshAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    }
}
