/*
 * Nests a HorizontalScrollView inside this vertical NestedScrollView, with a FrameLayout as the
 * content, so the content can scroll on both axes. Each scroller's onScrollChanged records its own
 * offset in a shared field and reports both axes to the listeners: the single listener gets px and
 * the added list gets dip. One flag gates touch handling on both scrollers. Scroll end is reported
 * when the vertical nested scroll stops, or, after a horizontal touch is released, once the
 * horizontal offset has held still across a 50 ms wait. setContentOffset posts its scroll to the
 * message queue rather than scrolling at once.
 */
package com.dianping.picasso.view.scroller;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.dianping.picasso.PicassoUtils;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

public class CustomizedScrollView extends NestedScrollView {
    /**
     * Sole direct child of this view; the horizontal axis is scrolled by it, not by the outer
     * view.
     */
    private final HorizontalScrollView mHorizontalScrollView;
    /**
     * Content container returned by getChildFrame; it is wrap-content, so its size sets how far
     * each scroller can move.
     */
    private final FrameLayout mFrameLayout;
    /**
     * Last horizontal offset in px, set by the inner scroller and passed as the old x when the
     * vertical axis changes.
     */
    private int mOldScrollX = 0;
    /**
     * Last vertical offset in px, set by this view's onScrollChanged and passed as the old y when
     * the horizontal axis changes.
     */
    private int mOldScrollY = 0;
    /**
     * Single listener set through setScrollChangeListener; it receives raw px offsets.
     */
    private NestedScrollView.OnScrollChangeListener mOnScrollChangeListener;
    /**
     * Created lazily by the first addScrollChangeListener and null until then, so both dispatch
     * loops check it.
     */
    private List<NestedScrollView.OnScrollChangeListener> mOnScrollChangeListeners;
    private OnScrollEndListener mOnScrollEndListener;
    /**
     * When false, ACTION_DOWN and interception are refused on both scrollers, so no new drag
     * starts; later events of a gesture already accepted still reach the superclass.
     */
    private boolean mScrollEnable = true;

    static {
        PaladinResources.register("ed0460c51d7ba6ba58282fd9f3f6090b");
    }

    public CustomizedScrollView(Context context) {
        super(context);
        // Stretches the horizontal child to the viewport height even when the content is shorter.
        setFillViewport(true);
        mHorizontalScrollView = new HorizontalScrollView(context) {
            private int initialY = 0;

            @Override
            protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
                mOldScrollX = scrollX;
                if (mOnScrollChangeListener != null) {
                    // Vertical values come from the outer view: the current y from getScrollY and
                    // the old y from mOldScrollY.
                    mOnScrollChangeListener.onScrollChange(CustomizedScrollView.this, scrollX, CustomizedScrollView.this.getScrollY(), oldScrollX, mOldScrollY);
                }
                if (mOnScrollChangeListeners != null) {
                    for (NestedScrollView.OnScrollChangeListener listener : mOnScrollChangeListeners) {
                        // Same four values as above, each converted with PicassoUtils.px2dip.
                        listener.onScrollChange(CustomizedScrollView.this, PicassoUtils.px2dip(getContext(), scrollX), PicassoUtils.px2dip(getContext(), CustomizedScrollView.this.getScrollY()), PicassoUtils.px2dip(getContext(), oldScrollX), PicassoUtils.px2dip(getContext(), mOldScrollY));
                    }
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return mScrollEnable && super.onTouchEvent(ev);
                    case MotionEvent.ACTION_UP:
                        // A released horizontal drag may still fling, so its end is found by
                        // polling instead of being reported here.
                        if (mOnScrollEndListener != null) {
                            checkIfScrollStopped();
                        }
                        break;
                }
                return super.onTouchEvent(ev);
            }

            // Polls every 50 ms until the scroll position stops changing, then reports the scroll end.
            private void checkIfScrollStopped() {
                initialY = getScrollX();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int currentY = getScrollX();
                        // Equal offsets across one 50 ms wait count as stopped; otherwise the
                        // newer offset becomes the baseline and polling starts again.
                        if (currentY == initialY) {
                            // Checked again because the listener may have been cleared during the
                            // wait.
                            if (mOnScrollEndListener != null) {
                                mOnScrollEndListener.onScrollEnd();
                            }
                        } else {
                            initialY = currentY;
                            checkIfScrollStopped();
                        }
                    }
                }, 50);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return mScrollEnable && super.onInterceptTouchEvent(ev);
            }
        };
        // MATCH_PARENT together with fillViewport makes the horizontal scroller span the whole
        // vertical viewport.
        ViewGroup.LayoutParams hlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mHorizontalScrollView, hlp);
        mFrameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHorizontalScrollView.addView(mFrameLayout, lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return mScrollEnable && super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollEnable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    public void setScrollEndListener(OnScrollEndListener onScrollEndListener) {
        mOnScrollEndListener = onScrollEndListener;
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice per change, and one removal
     * drops only one entry.
     */
    public void addScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener) {
        if (mOnScrollChangeListeners == null) {
            mOnScrollChangeListeners = new ArrayList<NestedScrollView.OnScrollChangeListener>();
        }
        mOnScrollChangeListeners.add(onScrollChangeListener);
    }

    public void removeScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener) {
        if (mOnScrollChangeListeners != null) {
            mOnScrollChangeListeners.remove(onScrollChangeListener);
        }
    }

    /**
     * Toggles the scrollbars of the outer and inner scrollers together.
     */
    public void showIndicator(boolean show) {
        setHorizontalScrollBarEnabled(show);
        setVerticalScrollBarEnabled(show);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(show);
        mHorizontalScrollView.setVerticalScrollBarEnabled(show);
    }

    public FrameLayout getChildFrame() {
        return mFrameLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recorded before dispatch so the inner scroller reports this value as the old y on its
        // next change.
        mOldScrollY = t;
        if (mOnScrollChangeListener != null) {
            // Horizontal values come from the inner scroller; e.g. after a vertical move from 0 to
            // 120 with x resting at 40, the listener gets (40, 120, 40, 0).
            mOnScrollChangeListener.onScrollChange(this, mHorizontalScrollView.getScrollX(), t, mOldScrollX, oldt);
        }
        // Listeners added through addScrollChangeListener receive the offsets in dip.
        if (mOnScrollChangeListeners != null) {
            for (NestedScrollView.OnScrollChangeListener listener : mOnScrollChangeListeners) {
                listener.onScrollChange(this, PicassoUtils.px2dip(getContext(), mHorizontalScrollView.getScrollX()), PicassoUtils.px2dip(getContext(), t), PicassoUtils.px2dip(getContext(), mOldScrollX), PicassoUtils.px2dip(getContext(), oldt));
            }
        }
    }

    @Override
    public void stopNestedScroll() {
        super.stopNestedScroll();
        // Vertical scroll ends are reported directly here, while horizontal ends come from the
        // inner scroller's polling.
        if (mOnScrollEndListener != null) {
            mOnScrollEndListener.onScrollEnd();
        }
    }

    public void setScrollEnable(boolean scrollEnable) {
        mScrollEnable = scrollEnable;
    }

    public void setContentOffset(final int x, final int y, final boolean animated) {
        // A negative value leaves that axis unchanged, and the call is dropped only when both are
        // negative; e.g. (-1, 200, false) scrolls only vertically, to 200.
        if (x < 0 && y < 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                syncSetContentOffset(x, y, animated);
            }
        });
    }

    private void syncSetContentOffset(int x, int y, boolean animated) {
        if (y >= 0) {
            if (animated) {
                // The outer view moves only vertically, so x stays 0 here; the horizontal offset
                // is applied to the inner scroller below.
                smoothScrollTo(0, y);
            } else {
                scrollTo(0, y);
            }
        }
        if (x >= 0) {
            if (animated) {
                mHorizontalScrollView.smoothScrollTo(x, 0);
            } else {
                mHorizontalScrollView.scrollTo(x, 0);
            }
        }
    }

    /**
     * Callback for the end of a vertical nested scroll or of a settled horizontal drag.
     */
    public interface OnScrollEndListener {
        public void onScrollEnd();
    }
}
