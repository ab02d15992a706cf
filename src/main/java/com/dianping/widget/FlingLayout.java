/*
 * Watches vertical swipes over this layout and reports long, fast ones to a listener without
 * consuming any touch events. dispatchTouchEvent() feeds each gesture into a VelocityTracker and
 * records where it started. On release or cancel it checks the distance and vertical speed before
 * calling the listener. The tracker is created on the first touch, reused after that and released
 * when the view leaves the window.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

import com.dianping.utils.ScreenUtils;
import com.meituan.android.paladin.b;

public class FlingLayout extends LinearLayout{
    /**
     * Minimum vertical speed in pixels per second, matching the 1000 ms unit passed to
     * computeCurrentVelocity().
     */
    private final int V_T = 100;
    /**
     * Distance threshold computed once at construction from the screen height; for example, 1920px
     * gives 240px.
     */
    private final int D_T = ScreenUtils.getScreenHeight(getContext()) / 8;
    private float pointDown = 0;
    private FlingListener flingListener;
    private VelocityTracker mVelocityTracker;

    static {
        b.a("2a348f381fdade7a95d323b7f41f9428");
    }

    public FlingLayout(Context context) {
        super(context);
    }

    public FlingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    // The tracker is reused across gestures, and clear() drops the samples from
                    // the previous one.
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(ev);
                pointDown = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // ignore gestures shorter than an eighth of the screen height
                if (Math.abs(ev.getY() - pointDown) < D_T) {
                    break;
                }
                mVelocityTracker.computeCurrentVelocity(1000);
                if (flingListener != null) {
                    // Negative Y velocity means the finger moved toward the top of the screen, and
                    // that case calls flingDown(); a positive one calls flingUp(). Speeds between
                    // -100 and 100 call neither.
                    if (mVelocityTracker.getYVelocity() < -V_T) {
                        flingListener.flingDown();
                    } else if (mVelocityTracker.getYVelocity() > V_T) {
                        flingListener.flingUp();
                    }
                }
                break;
        }
        // Always passes the event on, so children receive touches as usual.
        return super.dispatchTouchEvent(ev);
    }
    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVelocityTracker != null) {
            // Recycling returns the tracker to the shared pool; the next ACTION_DOWN obtains a new
            // one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    public interface FlingListener{
        void flingUp();
        void flingDown();
    }
}
