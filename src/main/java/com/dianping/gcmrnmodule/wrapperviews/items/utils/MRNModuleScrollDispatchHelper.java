/*
 * Tracks successive scroll positions to decide whether a scroll event should be sent. It also
 * keeps per-millisecond velocities and running offset sums, which the caller reads after each
 * onScrollChanged call.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.utils;

import android.os.SystemClock;

import com.meituan.android.paladin.b;

public class MRNModuleScrollDispatchHelper {
    static {
        b.a("4e63937de8353d756fed182b6a94c5d9");
    }

    /**
     * Only a repeat of the same x and y within 10 ms is suppressed; a changed position is sent
     * however soon it follows.
     */
    private static final int MIN_EVENT_SEPARATION_MS = 10;

    private int mPrevX = Integer.MIN_VALUE;
    private int mPrevY = Integer.MIN_VALUE;
    private float mXFlingVelocity = 0.f;
    private float mYFlingVelocity = 0.f;
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    /**
     * Starts at -11 so the very first call always passes the time check.
     */
    private long mLastScrollEventTimeMs = -MIN_EVENT_SEPARATION_MS - 1;

    /**
     * This method returns a boolean to indicate if the scroll event should be dispatched.
     * Note that the call to this method mutates the state of the {@link MRNModuleScrollDispatchHelper}.
     */
    public boolean onScrollChanged(int x, int y) {
        long now = SystemClock.uptimeMillis();
        boolean dispatchEvent =
                ((now - mLastScrollEventTimeMs) > MIN_EVENT_SEPARATION_MS || mPrevX != x || mPrevY != y);
        // A second call in the same millisecond keeps the previous velocities instead of dividing
        // by zero. Example: x from 80 to 100 over 5 ms gives 4.0 px/ms.
        if ((now - mLastScrollEventTimeMs) != 0) {
            mXFlingVelocity = (float) (x - mPrevX) / (now - mLastScrollEventTimeMs);
            mYFlingVelocity = (float) (y - mPrevY) / (now - mLastScrollEventTimeMs);
        }
        mLastScrollEventTimeMs = now;
        mPrevX = x;
        mPrevY = y;
        // The offsets add up every x and y passed in, not their differences. Calls with x=10 then
        // x=20 leave getOffsetX at 30.
        mOffsetX = mOffsetX + x;
        mOffsetY = mOffsetY + y;
        return dispatchEvent;
    }

    public float getXFlingVelocity() {
        return mXFlingVelocity;
    }

    public float getYFlingVelocity() {
        return mYFlingVelocity;
    }
    public int getOffsetX() {
        return (int)mOffsetX;
    }
    public int getOffsetY() {
        return (int)mOffsetY;
    }
}
