package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout of a refreshable view with a loading view above it (and one below for pulling
 * up): when the refreshable view is at its start and is pulled further, the layout scrolls the
 * loading view in; let go past the loading view's height it refreshes and tells its listener,
 * else it goes back. onRefreshComplete ends a refresh.
 */
public abstract class MRNListPullToRefreshBaseLayout<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

        boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(MRNListPullToRefreshBaseLayout<V> refreshView);
    }

    /** How much of the finger's move the pull follows. */
    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    private MRNListLoadingView headerView;
    private MRNListLoadingView footerView;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> onRefreshListener;
    private final Scroller scroller;
    private final int touchSlop;
    private float downY;
    private boolean pulling;
    private boolean pullingDown;
    private boolean refreshing;

    public MRNListPullToRefreshBaseLayout(Context context) {
        this(context, null);
    }

    public MRNListPullToRefreshBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = createLoadingView(context, Mode.PULL_DOWN_TO_REFRESH, null);
        mRefreshableView = createRefreshableView(context, attrs);
        footerView = createLoadingView(context, Mode.PULL_UP_TO_REFRESH, null);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLoadingViewsHeight();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its start, so a further pull down pulls the header in. */
    protected abstract boolean isReadyForPullDown();

    /** Whether the refreshable view shows its end, so a further pull up pulls the footer in. */
    protected abstract boolean isReadyForPullUp();

    protected MRNListLoadingView createLoadingView(Context context, Mode mode, TypedArray attrs) {
        return new MRNListLoadingLayout(this, mode, attrs);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh: the loading views say so and the layout goes back to rest. */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerView.completed();
            footerView.completed();
            smoothScrollTo(0);
        }
    }

    /** Hides the loading views outside the layout's bounds, by their current heights. */
    protected void refreshLoadingViewsHeight() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(unspecified, unspecified);
        footerView.measure(unspecified, unspecified);
        setPadding(getPaddingLeft(), -headerView.getMeasuredHeight(), getPaddingRight(), -footerView.getMeasuredHeight());
    }

    /** Scrolls the layout to y (negative: the header pulled in) in a short animation. */
    public void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY());
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.canPullDown() && isReadyForPullDown()) {
                    pulling = true;
                    pullingDown = true;
                } else if (dy < -touchSlop && mode.canPullUp() && isReadyForPullUp()) {
                    pulling = true;
                    pullingDown = false;
                }
                break;
            default:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        MRNListLoadingView loading = pullingDown ? headerView : footerView;
        int height = Math.max(1, loading.getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) ((event.getY() - downY) / FRICTION);
                pulled = pullingDown ? Math.max(0, pulled) : Math.min(0, pulled);
                scrollTo(0, -pulled);
                loading.onPullY(Math.abs(pulled) / (float) height);
                if (Math.abs(pulled) >= height) {
                    loading.releaseToRefresh();
                } else {
                    loading.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (Math.abs(getScrollY()) >= height && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    loading.refreshing();
                    smoothScrollTo(pullingDown ? -height : height);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    loading.reset();
                    smoothScrollTo(0);
                }
                return true;
            default:
                return true;
        }
    }
}
