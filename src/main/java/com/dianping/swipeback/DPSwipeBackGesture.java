/*
 * Turns a fast rightward fling on an activity into a call to onBackPressed. The activity forwards
 * its touch events to onTouchEvent, and the GestureDetector behind it calls back onDown, onScroll
 * and onFling on this object. onScroll records where the drag started and sets checkSwipeBack when
 * the drag is mostly horizontal and rightward. onFling may then walk the decor view tree to clear
 * that flag when the start point lies on a horizontally scrollable child, and goes back only if
 * the flag survives and the fling is fast enough. Separately, shouldSlideBack is cleared in onDown
 * and set in onFling for fast flings that start near the left edge.
 */
package com.dianping.swipeback;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import com.dianping.swipeback.widget.SwipeBackConfig;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class DPSwipeBackGesture implements GestureDetector.OnGestureListener {

    private Activity mActivity;
    private GestureDetector mSwipeBackGestureDetector;

    private boolean mSwipeBackEnabled = true;

    private boolean mOnlyEdgeSlideEnabled = false;

    private float mScrollStartX;
    private float mScrollStartY;
    /**
     * Written by onScroll, possibly overwritten by traverseViewsTree, and read by onFling; onDown
     * does not reset it, so it keeps the last scroll's value.
     */
    private boolean checkSwipeBack = false;
    private ViewGroup mDecorView;
    private SwipeBackLayout mSwipeBackLayout;

    private boolean supportViewPagerSwipeBackFirst = true;
    private GestureScrollListener mGestureScrollListener;

    private boolean shouldSlideBack = false;
    private SwipeBackConfig mSwipeBackConfig;

    /**
     * All values are compared with raw screen pixels, and velocity with GestureDetector's pixels
     * per second. xDelta is the minimum rightward travel, yDelta / xDelta (66 / 150 = 0.44) is the
     * largest allowed vertical-to-horizontal ratio, and xMaxDistance is the width of the left edge
     * zone.
     */
    private int xDelta = 150, yDelta = 66, xMaxDistance = 80, xMinVelocity = 800;

    private List<String> mScrollViewList = new ArrayList<>();

    /**
     * Replaced by the listener's list in setGestureScrollListener, and matched exactly against
     * getClass().getName() during the tree walk.
     */
    private List<String> mHorizontalScrollViewNames = new ArrayList<>();

    static {
        b.a("a49cc2bab3bdcce64b02f0948251c901");
    }

    /**
     * With a null activity every field stays unset, so onTouchEvent returns false and onFling
     * returns early.
     */
    public DPSwipeBackGesture(Activity activity) {
        if (activity == null) {
            return;
        }

        mActivity = activity;
        // An activity that says it does not support swipe back gets no detector.
        if (!(activity instanceof GestureSupportListener) || ((GestureSupportListener) activity).isSupportSwipeBack()) {
            mSwipeBackGestureDetector = new GestureDetector(activity, this);
        }
    }

    public void setGestureScrollListener(GestureScrollListener gestureScrollListener) {
        mGestureScrollListener = gestureScrollListener;
        // A null listener leaves the previous class names in place.
        if (mGestureScrollListener != null) {
            this.mHorizontalScrollViewNames = mGestureScrollListener.getHorizontalScrollViewNames();
        }
    }

    public void setSwipeBackLayout(SwipeBackLayout swipeBackLayout) {
        mSwipeBackLayout = swipeBackLayout;
    }

    /** Enable swipe back or not. */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnabled = enable;
    }

    /** Only enable swipe back when the gesture down point is near the left of screen. */
    public void setOnlyEdgeSlideEnable(boolean enable) {
        mOnlyEdgeSlideEnabled = enable;
    }

    /** Whether swipe back is allowed when a ViewPager under the touch point shows its first page.
     * @param enable if true, swipe back is allowed on a ViewPager at its first page.
     */
    public boolean setViewPagerCanSwipeBackWhenFirst(boolean enable) {
        supportViewPagerSwipeBackFirst = enable;
        return supportViewPagerSwipeBackFirst;
    }

    /**
     * Feed the onTouchEvent to this class.
     * @return Whether been consumed
     */
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or without a detector, events are never consumed.
        if (mSwipeBackEnabled && mSwipeBackGestureDetector != null) {
            return mSwipeBackGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each new gesture starts without the edge-fling flag.
        shouldSlideBack = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null) {
            return false;
        }

        float x1 = e1.getRawX();
        float y1 = e1.getRawY();
        float x2 = e2.getRawX();
        float y2 = e2.getRawY();

        // e1 is the gesture's down event, so every onScroll of one gesture stores the same start
        // point, which onFling later reuses.
        mScrollStartX = x1;
        mScrollStartY = y1;

        float dx = Math.abs(x2 - mScrollStartX), dy = Math.abs(y2 - mScrollStartY);

        // Example: a drag from x=20 to x=200 gives dx=180 > 150, and dy must stay below 0.44 * 180
        // = 79.2; with edge-only mode on, the start x=20 < 80 also passes the next check.
        if (x2 > x1 && dx > xDelta && dy < ((float) yDelta /xDelta) * dx)  {
            checkSwipeBack = !mOnlyEdgeSlideEnabled || mScrollStartX < xMaxDistance;
        } else {
            checkSwipeBack = false;
        }

        return false;
    }

    public boolean isShouldSlideBack() {
        return shouldSlideBack;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        if (mActivity == null) {
            return false;
        }
        // While the SwipeBackLayout holds a captured view, the fling is left to it.
        if (mSwipeBackLayout != null && mSwipeBackLayout.isCaptured()) {
            return false;
        }

        float x2 = e2.getRawX();
        float y2 = e2.getRawY();

        float dx = Math.abs(x2 - mScrollStartX);
        float dy = Math.abs(y2 - mScrollStartY);

        // This flag does not depend on checkSwipeBack and is only exposed through
        // isShouldSlideBack.
        if (mScrollStartX < xMaxDistance && velocityX > xMinVelocity) {
            shouldSlideBack = true;
        }

        // The tree walk runs only for drags starting outside the edge zone, so an edge swipe is
        // never cleared by scrollable children under it.
        if (mScrollStartX > xMaxDistance && x2 > mScrollStartX && dx > xDelta && dy < ((float) yDelta /xDelta) * dx) {
            if (mDecorView == null && mActivity.getWindow() != null) {
                mDecorView = (ViewGroup) mActivity.getWindow().peekDecorView();
            }
            if (mDecorView != null) {
                traverseViewsTree(mDecorView, mScrollStartX, mScrollStartY);
            }
        }

        // Going back needs more than 800 px/s to the right, a mostly horizontal fling, and
        // checkSwipeBack still set.
        if (velocityX > xMinVelocity && Math.abs(velocityY) < Math.abs(velocityX)) {
            if (checkSwipeBack) {
                mActivity.onBackPressed();
                return true;
            }
        }

        return false;
    }

    /**
     * Depth-first walk over the children whose screen bounds hold the start point. A break ends
     * only the current level, so the parent's loop goes on with its remaining siblings, and a
     * later ViewPager on page 0 can set the flag again.
     */
    private void traverseViewsTree(ViewGroup parentView, float startEventX, float startEventY) {
        if (parentView == null) {
            return;
        }
        int count = parentView.getChildCount();
        for (int i = 0; i < count; ++i) {
            final View childView = parentView.getChildAt(i);
            int[] loc = new int[2];
            childView.getLocationOnScreen(loc);
            // getLocationOnScreen gives the same coordinate space as getRawX and getRawY. This
            // bounds test is inclusive, while the veto tests below are strict, so a point exactly
            // on an edge is walked into but never vetoes.
            if (startEventX < loc[0] || startEventX > loc[0] + childView.getWidth()
                    || startEventY < loc[1] || startEventY > loc[1] + childView.getHeight()) {
                continue;
            }

            if (childView instanceof RecyclerView) {
                if (isCanScrollHorizontally(childView, 1) || isCanScrollHorizontally(childView, -1)) {
                    if (startEventX > loc[0] && startEventX < loc[0] + childView.getWidth() &&
                            (startEventY > loc[1] && startEventY < loc[1] + childView.getHeight())) {
                        checkSwipeBack = false;
                        break;
                    }
                }
            } else if (childView instanceof ViewPager || childView instanceof HorizontalScrollView ||
                    childView instanceof ProgressBar) {
                // A ViewPager on its first page sets the flag to supportViewPagerSwipeBackFirst
                // whatever the point, and the walk still recurses into its pages.
                if (childView instanceof ViewPager && ((ViewPager) childView).getCurrentItem() == 0) {
                    checkSwipeBack = supportViewPagerSwipeBackFirst;
                } else if (startEventX > loc[0] && startEventX < loc[0] + childView.getWidth() &&
                        (startEventY > loc[1] && startEventY < loc[1] + childView.getHeight())) {
                    checkSwipeBack = false;
                    break;
                }
            } else {
                String className = childView.getClass().getName();
                // Any other view vetoes when it can scroll horizontally in either direction, or
                // when its class name is in the listener's list or in mScrollViewList.
                boolean canScroll = childView.canScrollHorizontally(1) || childView.canScrollHorizontally(-1);
                if (canScroll || (mHorizontalScrollViewNames != null && mHorizontalScrollViewNames.contains(className) || isContainsInWhiteList(className))) {

                    if (startEventX > loc[0] && startEventX < loc[0] + childView.getWidth() &&
                            (startEventY > loc[1] && startEventY < loc[1] + childView.getHeight())) {
                        checkSwipeBack = false;
                        break;
                    }
                }
            }
            // Only children that did not veto are searched further.
            if (childView instanceof ViewGroup) {
                traverseViewsTree((ViewGroup) childView, startEventX, startEventY);
            }
        }
    }

    private boolean isCanScrollHorizontally(View view, int direction) {
        // API 26 and above call the View method directly; older versions go through the
        // support-library helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return view.canScrollHorizontally(direction);
        } else {
            return ViewCompat.canScrollHorizontally(view, direction);
        }
    }

    private boolean isContainsInWhiteList(String scheme) {
        if (mScrollViewList == null || mScrollViewList.size() <= 0) {
            return false;
        }
        return mScrollViewList.contains(scheme);
    }

    /**
     * Supplies class names of views that should block swipe back even when they do not report
     * horizontal scrolling.
     */
    public interface GestureScrollListener {
        @NonNull List<String> getHorizontalScrollViewNames();
    }

    /**
     * An activity implementing this and returning false gets no detector, so it never swipes back.
     */
    public interface GestureSupportListener {
        boolean isSupportSwipeBack();
    }
}
