/*
 * Adds a pull-to-refresh header above a scrolling child view and drives it from touch events. The
 * constructor adds the hidden header first and then the subclass's view, weighted to fill the rest
 * of the height. onInterceptTouchEvent watches each gesture and takes it over once a downward drag
 * passes the touch slop while the subclass reports its view at its start. onTouchEvent then
 * switches the header text between the pull and release labels and, on release, either starts a
 * refresh or hides the header. The fields downY, pulling and refreshing carry this state between
 * the two methods, and onRefreshComplete ends a refresh.
 */
package com.sankuai.xm.ui.util.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.ui.R;

/**
 * A view (a list) with a header row that a pull past its start shows: the pull asks the listener
 * to refresh (the chat loads its older messages), and {@link #onRefreshComplete()} hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final Header header;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    /**
     * Distance in pixels a finger may move before the drag counts as a pull, taken from the
     * platform's scaled touch slop.
     */
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN; every later drag distance is measured from it, so a pull is
     * judged over the whole gesture, not per move.
     */
    private float downY;
    /**
     * True from the move that starts a pull until up or cancel; while it holds,
     * onInterceptTouchEvent keeps returning true and onTouchEvent consumes every event.
     */
    private boolean pulling;
    /**
     * Set on a release past the header's height and cleared only by onRefreshComplete; while set,
     * interception is off, so the header stays on its refreshing label and the list scrolls
     * normally.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Header(context);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the refreshable view all the space the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its start, so a pull down would show the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** The header's texts and picture (includeStart); there is no footer to set (includeEnd). */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // With includeStart false this returns a new header that is never added to the view, so
        // anything set on it is not shown.
        return includeStart ? header : new Header(getContext());
    }

    public boolean isHeaderShown() {
        return header.getVisibility() == VISIBLE;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves the whole gesture to the child view.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag counts, since the difference must be positive and above the
                // slop; with a slop of 16 px, a drag of 20 px from the down point starts the pull
                // only if the child is at its start.
                if (event.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                    header.show(header.pullLabel);
                }
                break;
            default:
                break;
        }
        // Returning true from the first qualifying move makes later events of this gesture go to
        // onTouchEvent instead of the child.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The release threshold is the header's laid-out height. With a 48 px header, a 60
                // px drag shows the release label and a 30 px drag shows the pull label.
                header.show(event.getY() - downY > header.getHeight() ? header.releaseLabel : header.pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                // Same test as during the move, so the label shown at release matches the outcome:
                // past the header's height a refresh starts, otherwise the header hides.
                if (event.getY() - downY > header.getHeight()) {
                    refreshing = true;
                    header.show(header.refreshingLabel);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    header.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                header.setVisibility(GONE);
                return true;
            // While a pull is on, other actions are also consumed so they do not reach the child.
            default:
                return true;
        }
    }

    /** The header row: a picture (or a spinner when it has none) and a text. */
    private static class Header extends LinearLayout implements ILoadingLayout {
        private final ImageView image;
        private final ProgressBar progress;
        private final TextView label;
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;

        Header(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // Padding of 12 dp converted to pixels, for example 24 px at density 2.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            // The picture starts hidden and the spinner shown; setLoadingDrawable swaps them.
            image.setVisibility(GONE);
            addView(image);
            progress = new ProgressBar(context);
            addView(progress);
            label = new TextView(context);
            addView(label);
            pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
            refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        }

        void show(CharSequence text) {
            label.setText(text);
            // A null text hides the label instead of leaving an empty line.
            label.setVisibility(text == null ? GONE : VISIBLE);
            setVisibility(VISIBLE);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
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
        public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            image.setImageDrawable(drawable);
            image.setVisibility(drawable == null ? GONE : VISIBLE);
            // The spinner is shown exactly when there is no picture, so the header always shows
            // one of the two.
            progress.setVisibility(drawable == null ? VISIBLE : GONE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            label.setTypeface(tf);
        }
    }
}
