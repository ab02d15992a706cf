/*
 * Carries one touch of a list gesture to JS, adding the section and item index of the touched list
 * cell to the standard touch data. The dispatcher calls obtain with the gesture's start time and a
 * shared TouchEventCoalescingKeyHelper. init feeds that helper according to the MotionEvent action
 * and keeps a private copy of the MotionEvent, which lives until onDispose recycles it and returns
 * the instance to a pool of three. dispatch hands the event to MListTouchesHelper, which builds
 * the touches arrays from that copy, the view offsets and the indices. Only MOVE events are
 * coalesced, under the key the helper returned at init.
 */
package com.meituan.android.mrn.component.list.event;

import android.support.v4.util.Pools;
import android.view.MotionEvent;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.TouchEventCoalescingKeyHelper;
import com.facebook.react.uimanager.events.TouchEventType;
import com.meituan.android.paladin.PaladinResources;

import javax.annotation.Nullable;

public class MListTouchEvent extends Event<MListTouchEvent> {
    private static final int TOUCH_EVENTS_POOL_SIZE = 3;

    /**
     * Marks a gesture start time that has not been set; init asserts that the start time it
     * receives is not this value.
     */
    public static final long UNSET = Long.MIN_VALUE;

    static {
        PaladinResources.record("7c693437289fad2bb70c6a10578a5102");
    }

    /**
     * The indices are set after init because init does not touch them; without this, a pooled
     * instance would keep the previous event's section and item.
     */
    public static MListTouchEvent obtain(
            int viewTag,
            TouchEventType type,
            MotionEvent lastMotionEvent,
            long gestureStartTime,
            float viewX,
            float viewY,
            TouchEventCoalescingKeyHelper touchEventCoalescingKeyHelper,
            int sectionIndex,
            int itemIndex) {
        MListTouchEvent touchEvent = EVENTS_POOL.acquire();
        if (touchEvent == null) {
            touchEvent = new MListTouchEvent();
        }
        touchEvent.init(
                viewTag,
                type,
                lastMotionEvent,
                gestureStartTime,
                viewX,
                viewY,
                touchEventCoalescingKeyHelper);

        touchEvent.setSectionIndex(sectionIndex);
        touchEvent.setItemIndex(itemIndex);

        return touchEvent;
    }

    /**
     * Keeps at most three idle instances for reuse.
     */
    private static final Pools.SynchronizedPool<MListTouchEvent> EVENTS_POOL =
            new Pools.SynchronizedPool<>(TOUCH_EVENTS_POOL_SIZE);

    private TouchEventType mTouchEventType;
    /**
     * Zero except for MOVE events, where it is the value the shared helper returns for the gesture
     * start time.
     */
    private short mCoalescingKey;
    /**
     * This instance's own copy of the platform event, held until onDispose recycles it; it is null
     * while the instance sits in the pool.
     */
    private @Nullable MotionEvent mMotionEvent;
    private float mViewX;
    private float mViewY;
    /**
     * A negative section or item index keeps both indices out of the serialized touches.
     */
    private int mSectionIndex;
    private int mItemIndex;

    protected MListTouchEvent() {}

    protected void init(
            int viewTag,
            TouchEventType touchEventType,
            MotionEvent motionEvent,
            long gestureStartTime,
            float viewX,
            float viewY,
            TouchEventCoalescingKeyHelper touchEventCoalescingKeyHelper) {
        super.init(viewTag);
        // Stays zero for every action except MOVE.
        short coalescingKey = 0;
        SoftAssertions.assertCondition(
                gestureStartTime != UNSET, "Gesture start time must be initialized");
        // Masking strips the pointer index from pointer-down and pointer-up actions so they match
        // the cases below.
        int action = (motionEvent.getAction() & MotionEvent.ACTION_MASK);
        // Each handled action calls a different helper method with the gesture start time.
        // Unhandled actions throw, so callers may pass only down, up, move, cancel and pointer
        // down or up.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // New gesture has begun
                touchEventCoalescingKeyHelper.a(gestureStartTime);
                break;
            case MotionEvent.ACTION_UP:
                // Gesture finished
                touchEventCoalescingKeyHelper.d(gestureStartTime);
                break;
            case MotionEvent.ACTION_MOVE:
                coalescingKey = touchEventCoalescingKeyHelper.c(gestureStartTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchEventCoalescingKeyHelper.d(gestureStartTime);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                touchEventCoalescingKeyHelper.b(gestureStartTime);
                break;
            default:
                throw new RuntimeException("Unhandled MotionEvent action: " + action);
        }

        mTouchEventType = touchEventType;
        // Copies the event because the platform may recycle the caller's MotionEvent after
        // handling; the copy is recycled in onDispose.
        mMotionEvent = MotionEvent.obtain(motionEvent);
        mCoalescingKey = coalescingKey;
        mViewX = viewX;
        mViewY = viewY;
    }

    public int getSectionIndex() {
        return mSectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        mSectionIndex = sectionIndex;
    }

    public int getItemIndex() {
        return mItemIndex;
    }

    public void setItemIndex(int itemIndex) {
        mItemIndex = itemIndex;
    }

    public MotionEvent getMotionEvent() {
        return Assertions.a(mMotionEvent);
    }

    public float getViewX() {
        return mViewX;
    }

    public float getViewY() {
        return mViewY;
    }

    @Override
    public void onDispose() {
        try {
            // The copy is recycled and the reference cleared before pooling, so a reused instance
            // holds no recycled event. Any failure is passed to com.facebook.react.util.b.a
            // instead of being thrown.
            Assertions.a(mMotionEvent).recycle();
            mMotionEvent = null;
            EVENTS_POOL.release(this);
        } catch (Throwable th) {
            com.facebook.react.util.b.a("TouchEvent@onDispose", th);
        }
    }

    @Override
    public boolean canCoalesce() {
        // START, END and CANCEL always reach JS one by one. Only MOVE may be merged, and its
        // coalescing key limits merging to events with the same key.
        switch (Assertions.a(mTouchEventType)) {
            case START:
            case END:
            case CANCEL:
                // 'START', 'END' and 'CANCEL' events are never coalesced with any other event.
                return false;
            case MOVE:
                return true;

            default:
                throw new RuntimeException("Unknown touch event type: " + mTouchEventType);
        }
    }

    @Override
    public short getCoalescingKey() {
        return mCoalescingKey;
    }

    @Override
    public String getEventName() {
        // The name comes from the stored touch type, which the dispatcher may set apart from the
        // MotionEvent action; for example, a second finger's pointer-down is sent as START.
        return TouchEventType.getJSEventName(Assertions.a(mTouchEventType));
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // getViewTag is used as the touch target; the dispatcher set it to the cell's event id
        // when the cell has one.
        MListTouchesHelper.sendTouchEvent(
                rctEventEmitter, Assertions.a(mTouchEventType), getViewTag(), this);
    }

    @Override
    public String toString() {
        return "MListTouchEvent{" +
                "mSectionIndex=" + mSectionIndex +
                ", mItemIndex=" + mItemIndex +
                ", mMotionEvent=" + mMotionEvent +
                '}';
    }
}
