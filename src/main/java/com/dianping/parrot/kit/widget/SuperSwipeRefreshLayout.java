/*
 * Keeps one pull offset that touch handling sets and layout reads. onLayout puts the header's
 * bottom edge at the offset and the target's top at the padding plus the offset, or at the padding
 * alone when setTargetScrollWithLayout(false) is set. onInterceptTouchEvent takes the gesture once
 * a downward move passes the touch slop while the target cannot scroll up and no refresh is
 * running. onTouchEvent then halves the finger's distance and tells the listener, and on release
 * it either refreshes at the header's height or snaps back to zero. Each offset change goes
 * through requestLayout.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A pull-down-to-refresh holder of one scrolling view (the target). A header view sits above the
 * target; pulling down when the target is at its top moves both by half the finger's distance.
 * Past the header's height a release starts a refresh, which lasts until setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    private View header;
    private View target;
    private OnPullRefreshListener listener;
    /**
     * True moves the target down with the header; false lets the header slide down over a target
     * that stays put.
     */
    private boolean targetScrollWithLayout = true;
    private boolean refreshing;
    private boolean dragging;
    /**
     * Y of the last ACTION_DOWN, set by intercept or by onTouchEvent, whichever got it; pull
     * distances are measured from it.
     */
    private float downY;
    /**
     * Pull distance in pixels; 0 keeps the header wholly above the top edge.
     */
    private int offset;
    private final int touchSlop;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        if (view != null) {
            // The header becomes a child too, which is why getTarget skips it.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setTargetScrollWithLayout(boolean scrollWithLayout) {
        this.targetScrollWithLayout = scrollWithLayout;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    /** The scrolling child: the first child that is not the header. */
    public View getTarget() {
        // Looked up once, on first use, and then kept.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // While refreshing, the offset holds at the header's measured height so the header shows
        // in full; stopping returns it to 0.
        moveTo(refreshing && header != null ? header.getMeasuredHeight() : 0);
    }

    private void moveTo(int distance) {
        offset = distance;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = getTarget();
        if (content != null) {
            // The target fills the padded area exactly; the offset only shifts it down, so while
            // pulled its lower part goes below the layout's bottom.
            content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (header != null) {
            // The header gets the full width, ignoring padding, and at most the layout's height,
            // so its own height sets the refresh threshold.
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getTarget();
        int contentTop = getPaddingTop() + (targetScrollWithLayout ? offset : 0);
        if (content != null) {
            content.layout(getPaddingLeft(), contentTop, getPaddingLeft() + content.getMeasuredWidth(),
                    contentTop + content.getMeasuredHeight());
        }
        if (header != null) {
            int headerHeight = header.getMeasuredHeight();
            // With a 120 px header and offset 60, the header spans -60 to 60, so its lower half
            // shows.
            header.layout(0, offset - headerHeight, header.getMeasuredWidth(), offset);
        }
    }

    private boolean canPull() {
        View content = getTarget();
        // canScrollVertically(-1) is true while the target can still scroll up, so a pull only
        // starts at its top.
        return content != null && !refreshing && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, dragging stays true until the next down or release, and returning true
                // takes the rest of the gesture away from the target.
                if (canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int headerHeight = header != null ? header.getMeasuredHeight() : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Reached on a down that no child took; returning canPull() decides whether the
                // later moves come here.
                return canPull();
            case MotionEvent.ACTION_MOVE: {
                // Half the finger's travel and never negative: 300 px down gives offset 150, and
                // any upward move gives 0.
                int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
                moveTo(distance);
                if (listener != null) {
                    listener.onPullDistance(distance);
                    // Tells the listener whether a release at this point would start a refresh.
                    listener.onPullEnable(distance > headerHeight);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A refresh needs a header of nonzero height, an offset past it and a real UP,
                // while CANCEL always snaps back. With a 120 px header, an UP at offset 150
                // refreshes and settles at 120.
                if (offset > headerHeight && headerHeight > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return false;
        }
    }
}
