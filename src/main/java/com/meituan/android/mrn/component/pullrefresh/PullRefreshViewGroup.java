/*
 * Wraps a ReactViewGroup in the pull-to-refresh library's base container so React children can be
 * pulled down to refresh. The library consults isReadyForPullStart and isReadyForPullUp to decide
 * which drag may begin, and pull-up is never ready here.
 */
package com.meituan.android.mrn.component.pullrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.views.view.ReactViewGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meituan.android.paladin.PaladinResources;

public class PullRefreshViewGroup extends PullToRefreshBase<ReactViewGroup> {
    static {
        PaladinResources.record("c587b9d8fb52b57c4c8ab5b817c557c8");
    }

    public PullRefreshViewGroup(Context context) {
        super(context);
        setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    protected ReactViewGroup createRefreshableView(Context context, AttributeSet attrs) {
        return new ReactViewGroup(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When the library claims the gesture, React is told a native gesture started so
            // JavaScript stops handling those touches.
            if (super.onInterceptTouchEvent(ev)) {
                NativeGestureUtil.notifyNativeGestureStarted(this, ev);
                return true;
            }
        } catch (IllegalArgumentException ex) {
            // The exception is logged and the event is left unintercepted instead of crashing.
            Log.w("ReactNative", "Error intercepting touch event.", ex);
        }
        return false;
    }

    protected boolean isReadyForPullUp() {
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (getRefreshableView().getChildCount() == 0) return false;
        if (getRefreshableView().getChildAt(0) instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) (getRefreshableView().getChildAt(0));
            // Ready only if the first visible child is adapter position 0 with its top at 0;
            // position 0 with top -12 is still scrolled, so false.
            if (recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)) == 0) {
                if (recyclerView.getChildAt(0).getTop() == 0) {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            // Any other first child counts as at the top when its own scroll offset is 0.
            return getRefreshableView().getChildAt(0).getScrollY() == 0;
        }
        return false;
    }
}
