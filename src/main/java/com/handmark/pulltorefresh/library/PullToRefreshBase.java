/*
 * Lays a header above a scrollable child view in a vertical LinearLayout and turns downward drags
 * on that child into header growth and a refresh. onInterceptTouchEvent decides whether a drag
 * starts a pull, asking the subclass's isReadyForPullStart whether the child is at its top.
 * onTouchEvent then sizes the header from the pull distance and picks PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH. Every state change after construction goes through setState, which also
 * updates the header's label. A refresh, whether started by a pull or by setRefreshing, holds the
 * header at full height until onRefreshComplete collapses it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.widget.ILoadingLayout;

/**
 * A view that holds a scrollable view (the refreshable view) under a header: pulling the
 * refreshable view down from its top shows the header, and releasing it past the header's height
 * starts a refresh, which calls the OnRefreshListener and lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down from the top to refresh. */
        PULL_FROM_START,
        /** Pull up from the end (not offered by these views; treated as no pulling). */
        PULL_FROM_END,
        /** Both ends; the top one is offered. */
        BOTH,
        /** Refreshes only when setRefreshing is called. */
        MANUAL_REFRESH_ONLY;

        /** Older names of PULL_FROM_START and PULL_FROM_END. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        /**
         * Only PULL_FROM_START and BOTH allow a pull; DISABLED, PULL_FROM_END and
         * MANUAL_REFRESH_ONLY make canPull false, so under those modes a refresh starts only
         * through setRefreshing.
         */
        boolean canPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    /**
     * RESET has the header collapsed, PULL_TO_REFRESH is a pull shorter than the header height,
     * RELEASE_TO_REFRESH is a pull at or past it, and REFRESHING lasts until onRefreshComplete.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A listener told which end was pulled. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The header grows by the finger's travel divided by this, so a 240 px drag gives a 120 px
     * header.
     */
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private LoadingLayout header;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * When false, which is the default, both touch methods consume every event during a refresh,
     * so the child cannot scroll until onRefreshComplete.
     */
    private boolean scrollingWhileRefreshingEnabled;
    private final int touchSlop;
    /**
     * 60 dp in pixels: the header height a pull must reach to arm a refresh, and the height the
     * header holds while refreshing; at density 2 it is 120 px, which takes a 240 px drag.
     */
    private final int headerHeight;
    /**
     * Set at ACTION_DOWN; onTouchEvent measures the pull from initialY, so the header grows from
     * the full distance moved since the finger went down.
     */
    private float initialY, lastY, initialX;
    /**
     * True once a move counts as a pull; onInterceptTouchEvent returns it to take over the
     * gesture, and the up/cancel branch of onTouchEvent ends a pull only when it is set.
     */
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
        this.mode = mode;
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A pull needs a downward move larger than this system touch slop, so small jitters stay
        // with the child.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        header = new LoadingLayout(context);
        // The header starts at height 0, which hides it; later only its height changes.
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Called from this constructor, before any subclass field initializers have run, so
        // implementations must not rely on their own fields.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the child all the height the header leaves, so the child
        // shrinks as the header grows.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Makes the view that scrolls inside this one. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down can begin. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // A null mode is stored as DISABLED.
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public State getState() {
        return state;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting either kind of listener clears the other, so at most one is held.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Whether the refreshable view may scroll while a refresh runs. */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public boolean isScrollingWhileRefreshingEnabled() {
        return scrollingWhileRefreshingEnabled;
    }

    /** Over-scrolling past the ends is not offered by these views; kept for callers. */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** Shows the refreshing header and calls the listener, as a completed pull does. */
    public void setRefreshing() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean notify) {
        // Already refreshing means nothing happens, so the listener is called at most once per
        // refresh; with notify false the header shows the refreshing state but no listener is
        // called.
        if (!isRefreshing()) {
            setState(State.REFRESHING);
            setHeaderHeight(headerHeight);
            if (notify) {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                } else if (onRefreshListener2 != null) {
                    onRefreshListener2.onPullDownToRefresh(this);
                }
            }
        }
    }

    /** Ends a refresh: the header goes away and the view can be pulled again. */
    public void onRefreshComplete() {
        // Works from any state; a pull released short of the threshold is collapsed through here
        // as well.
        setState(State.RESET);
        setHeaderHeight(0);
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Both flags are ignored and the single header is returned; its label setters only store
        // text, which appears at the next state change.
        return header;
    }

    private void setState(State newState) {
        state = newState;
        header.show(newState);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Negative heights are clamped to 0.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    private boolean canPull() {
        // A disabled view, a mode without a top pull, or a running refresh each block a new pull.
        return isEnabled() && mode.canPullFromStart() && !isRefreshing();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, the gesture is taken from the child during a refresh and then
        // swallowed by onTouchEvent, which freezes the child.
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                initialX = event.getX();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = Math.abs(event.getX() - initialX);
                // A pull begins only if the finger moved down more than the slop, moved more down
                // than sideways, and the child is at its top; with a slop of 16, dy 20 and dx 10
                // starts a pull, while dy 20 and dx 25 does not.
                if (dy > touchSlop && dy > dx && isReadyForPullStart()) {
                    lastY = event.getY();
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true takes the gesture from the child, and the rest of its events then go to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event that reaches this view directly is accepted only when the child is
                // at its top; returning true asks for the rest of the gesture.
                if (!isReadyForPullStart()) {
                    return false;
                }
                initialY = lastY = event.getY();
                initialX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                beingDragged = true;
                // With initialY 100 and lastY 400, the header becomes 300 / 2 = 150 px; moving
                // above the starting point gives 0.
                int pulled = Math.round(Math.max(0, lastY - initialY) / FRICTION);
                setHeaderHeight(pulled);
                // With a 120 px threshold, 150 arms RELEASE_TO_REFRESH, and dragging back under
                // 120 returns to PULL_TO_REFRESH.
                setState(pulled >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Only an UP while armed starts a refresh; a CANCEL, or a release short of the
                    // threshold, collapses the header through onRefreshComplete.
                    if (state == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                // No pull was underway, so the event is left unhandled.
                break;
        }
        return false;
    }

    /**
     * The header: a spinner and a line telling the merchant what pulling or releasing does.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final TextView label;
        private final TextView subLabel;
        private final ProgressBar progress;
        /**
         * Default texts for the pull, release and refreshing states; the setters replace them, but
         * show puts them on screen.
         */
        private CharSequence pullLabel = "下拉刷新";
        private CharSequence releaseLabel = "松开立即刷新";
        private CharSequence refreshingLabel = "正在载入...";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);
            progress = new ProgressBar(context);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            addView(progress, new LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            label = new TextView(context);
            label.setTextColor(0xFF666666);
            label.setPadding(size / 2, 0, 0, 0);
            texts.addView(label);
            subLabel = new TextView(context);
            subLabel.setTextColor(0xFF999999);
            subLabel.setVisibility(GONE);
            texts.addView(subLabel);
            addView(texts);
            show(State.RESET);
        }

        /**
         * RESET and PULL_TO_REFRESH both take the default branch and show the pull label.
         */
        void show(State state) {
            switch (state) {
                case REFRESHING:
                    label.setText(refreshingLabel);
                    // The spinner shows only while refreshing; INVISIBLE in the other states keeps
                    // its space, so the label does not shift.
                    progress.setVisibility(VISIBLE);
                    break;
                case RELEASE_TO_REFRESH:
                    label.setText(releaseLabel);
                    progress.setVisibility(INVISIBLE);
                    break;
                default:
                    label.setText(pullLabel);
                    progress.setVisibility(INVISIBLE);
                    break;
            }
        }

        public CharSequence getLabel() {
            return label.getText();
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            progress.setIndeterminateDrawable(drawable);
        }

        @Override
        public void setLoadingLayoutBackground(Drawable backgroundDrawable) {
            setBackgroundDrawable(backgroundDrawable);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence text) {
            subLabel.setText(text);
            // A null or empty text removes the sub-label from the layout.
            subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingVisible(boolean visible) {
            // GONE also frees the spinner's space, but the next show call resets it to VISIBLE or
            // INVISIBLE.
            progress.setVisibility(visible ? VISIBLE : GONE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            label.setTypeface(tf);
            subLabel.setTypeface(tf);
        }
    }
}
