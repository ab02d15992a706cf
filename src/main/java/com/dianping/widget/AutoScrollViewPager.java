/*
 * Turns the pager forward on a main-looper timer. startAutoScroll sets the flag and posts the
 * task; each run calls scrollOnce and posts itself again while the flag holds; stopAutoScroll
 * clears both. dispatchTouchEvent stops the timer on a touch and starts it again on release, but
 * only if it was running.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval while auto scrolling is on (banners).
 * Touching it pauses the scrolling until the finger is lifted; past the last page it goes back to
 * the first.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;
    private boolean pausedByTouch;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            if (autoScroll) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isAutoScrolling() {
        return autoScroll;
    }

    public void startAutoScroll() {
        startAutoScroll(interval);
    }

    public void startAutoScroll(int delayTimeInMills) {
        startAutoScroll((long) delayTimeInMills);
    }

    private void startAutoScroll(long delay) {
        autoScroll = true;
        // Drops a queued run first, so repeated starts never leave two timers.
        handler.removeCallbacks(next);
        handler.postDelayed(next, delay);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(next);
    }

    /** Moves to the next page, or back to the first after the last. */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or a single page, the pager does not move.
        if (count <= 1) {
            return;
        }
        int nextItem = getCurrentItem() + 1;
        // Scrolls smoothly only for a forward step; the wrap to the first page jumps. Example: 3
        // pages, on page 2, gives nextItem 3, so it goes to item 0 without animation.
        setCurrentItem(nextItem >= count ? 0 : nextItem, nextItem < count);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            // pausedByTouch records that this touch stopped a running scroll, so the release
            // restarts only that scroll and a pager that was stopped stays stopped.
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the queued run is dropped; autoScroll keeps its value.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
