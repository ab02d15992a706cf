/*
 * Watches vertical swipes in the touch stream of a LinearLayout and reports them to a
 * FlingListener without consuming any event, since every event is still passed to super. A gesture
 * counts only if the pointer travelled at least one eighth of the screen height between down and
 * up or cancel, and if the vertical speed beyond that exceeds 100 pixels per second. One
 * VelocityTracker is obtained on the first down, cleared on later downs and recycled when the view
 * leaves the window.
 */
package com.dianping.merchant.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

import com.dianping.utils.ScreenUtils;

public class FlingLayout extends LinearLayout {
    private VelocityTracker mVelocityTracker;
    /**
     * In pixels per second, because computeCurrentVelocity is called with 1000.
     */
    private final int velocityThreshold = 100; //至少需要快速滑动才会觉得有效
    private FlingListener flingListener;
    private float pointDown = 0f;
    private final int distanceThreshold;

    public interface FlingListener {
        void flingUp();

        void flingDown();
    }

    public FlingLayout(Context context) {
        super(context);
        // For example, a 1920-pixel-high screen gives 240 pixels.
        distanceThreshold = ScreenUtils.getScreenHeightPixels(context) / 8;
    }

    public FlingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceThreshold = ScreenUtils.getScreenHeightPixels(context) / 8;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(ev);
                pointDown = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up: with a 240-pixel threshold, a 200-pixel move is
                // ignored whatever its speed.
                if (Math.abs(ev.getY() - pointDown) < distanceThreshold) {
                    // 上下滑动时滑动的距离过短也不算
                    break;
                }
                mVelocityTracker.computeCurrentVelocity(1000);
                if (flingListener != null) {
                    // A negative Y velocity (pointer moving up the screen) calls flingDown, and a
                    // positive one calls flingUp; speeds between -100 and 100 call neither.
                    if (mVelocityTracker.getYVelocity() < -velocityThreshold) {
                        flingListener.flingDown();
                    } else if (mVelocityTracker.getYVelocity() > velocityThreshold) {
                        flingListener.flingUp();
                    }
                }
                break;
            default:
                break;
        }
        // Always delegates, so children still receive every event.
        return super.dispatchTouchEvent(ev);
    }

    public void setFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set to null after recycling so the next down obtains a fresh tracker.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
