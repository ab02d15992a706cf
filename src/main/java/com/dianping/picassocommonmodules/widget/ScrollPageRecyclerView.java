/*
 * The notify methods hand page events to a copy of the listener list, so a listener may add or
 * remove listeners while it is being told. All three of them, and the tap click, are dropped while
 * the attached pager reports isUpdating. dispatchTouchEvent sees every gesture before the list
 * does, and from it tracks whether a finger is down, when it was last lifted and whether it moved
 * past the touch slop. disableScroll blocks only the list's own interception and touch handling,
 * not this tracking.
 */
package com.dianping.picassocommonmodules.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The list under a LazyViewPager: it turns its scrolling into a pager's page events for the page
 * change listeners (none while the pager is being updated from a new model), reports a tap as a
 * click, can have its scrolling switched off, and keeps when the finger was last lifted.
 */
public class ScrollPageRecyclerView extends RecyclerView {

    /**
     * Null and duplicate listeners are refused on add, so each listener hears each event once.
     */
    private final List<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private LazyViewPager lazyViewPager;
    private OnClickListener touchClickListener;
    private boolean disableScroll;
    private boolean isTouch;
    private long lastTouchUpTime;
    private int pageIndex;
    private int direction;
    private float downX;
    private float downY;
    private boolean moved;
    /**
     * The system's scaled touch slop in pixels: a finger that goes further than this on either
     * axis turns a tap into a drag.
     */
    private final int touchSlop;

    public ScrollPageRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLazyViewPager(LazyViewPager lazyViewPager) {
        this.lazyViewPager = lazyViewPager;
    }

    /** Over-scrolling at the first and last page is shown only when the pager may bounce. */
    public void setBounce(boolean canBounce) {
        setOverScrollMode(canBounce ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    public void setOnTouchClickListener(OnClickListener listener) {
        this.touchClickListener = listener;
    }

    public boolean getIsTouch() {
        return isTouch;
    }

    public long getLastTouchUpTime() {
        return lastTouchUpTime;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener != null && !pageChangeListeners.contains(listener)) {
            pageChangeListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListeners.remove(listener);
    }

    /**
     * False when no pager is attached, so events still reach the listeners before setLazyViewPager
     * is called.
     */
    private boolean silent() {
        return lazyViewPager != null && lazyViewPager.isUpdating();
    }

    public void notifyListenersOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (silent()) {
            return;
        }
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void notifyListenersOnPageStateChange(int state) {
        if (silent()) {
            return;
        }
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public void notifyListenersOnPageSelected(int position) {
        if (silent()) {
            return;
        }
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                moved = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is checked on its own: with a slop of 16 px, a move of 10 px across
                // and 20 px down counts as moved.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                // elapsedRealtime counts from boot and does not jump when the wall clock is
                // changed, so times can be compared safely.
                lastTouchUpTime = SystemClock.elapsedRealtime();
                // The click fires before the list handles the up event, and only when no move
                // since the down crossed the slop.
                if (!moved && touchClickListener != null && !silent()) {
                    touchClickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                // A cancel ends the touch and records the time like a lift, but it never counts as
                // a click.
                lastTouchUpTime = SystemClock.elapsedRealtime();
                break;
            default:
                break;
        }
        // The list always receives the event, whatever the tracking above decided.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With scrolling disabled the list neither takes a gesture away from its children nor
        // scrolls itself, while its children still receive their touches.
        return !disableScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !disableScroll && super.onTouchEvent(e);
    }
}
