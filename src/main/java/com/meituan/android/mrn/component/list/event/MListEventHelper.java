/*
 * Builds list scroll, end-reached and viewable-items events for an MListView and hands them to the
 * React Native event dispatcher reached through the view's ReactContext. It also tracks the scroll
 * position and time between calls. The five public scroll methods all funnel into one private
 * emitter, which snapshots the view's scroll offset and size into a pooled MListScrollEvent;
 * begin-drag and momentum-end pass zero velocity. shouldDispatchScrollChanged is the throttle a
 * caller consults on each scroll change. As a side effect it refreshes the fling velocities that
 * getXFlingVelocity and getYFlingVelocity report, so those getters reflect its most recent call.
 */
package com.meituan.android.mrn.component.list.event;

import android.os.SystemClock;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.android.mrn.component.list.MListView;
import com.meituan.android.paladin.PaladinResources;

public class MListEventHelper {
    /**
     * Minimum gap, in milliseconds of uptime, after which shouldDispatchScrollChanged reports a
     * dispatch even when the position did not move.
     */
    private final int MIN_EVENT_SEPARATION_MS = 10;

    /**
     * Last offsets passed to shouldDispatchScrollChanged; they start at Integer.MIN_VALUE so the
     * first real offset counts as a change.
     */
    private int mPrevX = Integer.MIN_VALUE;
    private int mPrevY = Integer.MIN_VALUE;

    /**
     * Pixels per millisecond, computed from the last two calls of shouldDispatchScrollChanged.
     */
    private float mXFlingVelocity = 0;
    private float mYFlingVelocity = 0;

    /**
     * Starts at -11 because uptimeMillis is never negative: the first call then sees more than 10
     * ms elapsed and always dispatches.
     */
    private long mLastScrollEventTimeMs = -MIN_EVENT_SEPARATION_MS - 1;

    static {
        PaladinResources.record("a25829d0d848af5dfce40e4e048a8acd");
    }

    // 发送onScroll事件
    public void emitScrollEvent(final MListView listView, float xVelocity, float yVelocity) {
        emitScrollEvent(listView, MListScrollEvent.MListEventType.ON_SCROLL, xVelocity, yVelocity);
    }

    // 触碰开始滑动事件
    public void emitScrollBeginDragEvent(final MListView mListView) {
        emitScrollEvent(mListView, MListScrollEvent.MListEventType.BEGIN_DRAG);
    }

    // 触碰结束滑动事件
    public void emitScrollEndDragEvent(final MListView mListView, float xVelocity, float yVelocity) {
        emitScrollEvent(mListView, MListScrollEvent.MListEventType.END_DRAG, xVelocity, yVelocity);
    }

    // 动量滑动开始
    public void emitScrollMomentumBeginEvent(final MListView listView, float xVelocity, float yVelocity) {
        emitScrollEvent(listView, MListScrollEvent.MListEventType.MOMENTUM_BEGIN, xVelocity, yVelocity);
    }

    // 动量滑动结束
    public void emitScrollMomentumEndEvent(final MListView mListView) {
        emitScrollEvent(mListView, MListScrollEvent.MListEventType.MOMENTUM_END);
    }

    /**
     * Sends an OnEndReachedEvent carrying distanceFromEnd, targeted at the list's view id; a null
     * list is ignored.
     */
    public void emitOnEndReachedEvent(final MListView mListView, int distanceFromEnd) {
        if (mListView == null) {
            return;
        }

        // The cast assumes the list was created with a ReactContext; a null context returns
        // without dispatching anything.
        ReactContext reactContext = (ReactContext) mListView.getContext();
        if (reactContext == null) {
            com.facebook.react.util.b.a(
                    "MListView.emitScrollEvent", "reactContext: null while emitEvent:" + "onEndReached");
            return;
        }

        // Queues the event with UIManagerModule's EventDispatcher, which delivers it to JS.
        reactContext.getNativeModule(UIManagerModule.class)
                .getEventDispatcher()
                .dispatchEvent(new OnEndReachedEvent(mListView.getId(), distanceFromEnd));
    }

    /**
     * Wraps both arrays, as given, in an OnViewableItemsChangedEvent for the list's view id, with
     * the same null guards as emitOnEndReachedEvent.
     */
    public void emitOnViewableItemsChangedEvent(MListView mListView, WritableArray changed, WritableArray viewableItemIndices) {
        if (mListView == null) {
            return;
        }

        ReactContext reactContext = (ReactContext) mListView.getContext();
        if (reactContext == null) {
            com.facebook.react.util.b.a(
                    "MListView.emitScrollEvent", "reactContext: null while emitEvent:" + "onEndReached");
            return;
        }

        reactContext.getNativeModule(UIManagerModule.class)
                .getEventDispatcher()
                .dispatchEvent(new OnViewableItemsChangedEvent(mListView.getId(), changed, viewableItemIndices));
    }

    /**
     * Overload for event types that carry no velocity: BEGIN_DRAG and MOMENTUM_END report 0 on
     * both axes.
     */
    private void emitScrollEvent(
            MListView mListView,
            MListScrollEvent.MListEventType mListEventType) {
        emitScrollEvent(mListView, mListEventType, 0, 0);
    }

    /**
     * Common path for every scroll event type. It reads the list's scroll offset and size at call
     * time, so the event reflects the view's state at that moment, not when JS receives it.
     */
    private void emitScrollEvent(
            MListView mListView,
            MListScrollEvent.MListEventType mListEventType,
            float xVelocity,
            float yVelocity) {
        if (mListView == null) {
            return;
        }

        ReactContext reactContext = (ReactContext) mListView.getContext();
        if (reactContext == null) {
            com.facebook.react.util.b.a(
                    "MListView.emitScrollEvent",
                    "reactContext: null while emitEvent:" + mListEventType.getJSEventName());
            return;
        }

        // The view's width and height fill both the content-size slots and the viewport slots of
        // the event.
        reactContext
                .getNativeModule(UIManagerModule.class)
                .getEventDispatcher()
                .dispatchEvent(
                        MListScrollEvent.obtain(
                                mListView.getId(),
                                mListEventType,
                                mListView.getScrollX(),
                                mListView.getScrollY(),
                                xVelocity,
                                yVelocity,
                                mListView.getWidth(),
                                mListView.getHeight(),
                                mListView.getWidth(),
                                mListView.getHeight()));
    }

    /**
     * Return a boolean representing whether the scroll offset has changed and an event should be
     * emitted. This ensures that we don't repeat the same event over and over.
     *
     * @return whether the scroll offset has changed since the last time we emitted an event
     */
    public boolean shouldDispatchScrollChanged(final int currentX, final int currentY) {
        // uptimeMillis is monotonic and unaffected by wall-clock changes, so elapsed times here
        // are never negative.
        final long currTime = SystemClock.uptimeMillis();
        // Dispatches when more than 10 ms have passed or either offset moved. Example: the last
        // call was at 100 ms with y 0. A call at 105 ms with y 40 dispatches because y changed,
        // while a call at 105 ms with y still 0 does not.
        final boolean shouldDispatch =
                (currTime - mLastScrollEventTimeMs) > MIN_EVENT_SEPARATION_MS
                || mPrevX != currentX
                || mPrevY != currentY;

        // Skipping a zero elapsed time keeps the float division from producing infinite or NaN
        // velocities, and the previous velocities are kept. In the example above, the y velocity
        // becomes 40 / 5 = 8 pixels per ms.
        if ((currTime - mLastScrollEventTimeMs) != 0) {
            mXFlingVelocity = (float)(currentX - mPrevX) / (currTime - mLastScrollEventTimeMs);
            mYFlingVelocity = (float)(currentY - mPrevY) / (currTime - mLastScrollEventTimeMs);
        }

        // State is updated on every call, even when no dispatch is reported, so the next
        // comparison and velocity are measured against this call.
        mLastScrollEventTimeMs = currTime;
        mPrevX = currentX;
        mPrevY = currentY;

        return shouldDispatch;
    }

    /**
     * Value from the most recent shouldDispatchScrollChanged call that had a nonzero elapsed time.
     */
    public float getXFlingVelocity() {
        return mXFlingVelocity;
    }

    public float getYFlingVelocity() {
        return mYFlingVelocity;
    }
}
