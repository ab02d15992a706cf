/*
 * Turns the raw MotionEvents of a list's root view into JS touch events whose target and indices
 * come from the touched list cell. On DOWN it finds the React view under the finger, asks the
 * ITouchIndex for that tag's ViewToken, and sends START. Later events of the same gesture reuse
 * the stored tag, token and start time to send MOVE, END or CANCEL, and UP or CANCEL clear that
 * state for the next gesture. A second finger going down or up is reported as START or END. Once a
 * child view starts its own native gesture, one CANCEL is sent and the rest of the gesture is
 * ignored until the next DOWN.
 */
package com.meituan.android.mrn.component.list.event;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.uimanager.JSTouchDispatcher;
import com.facebook.react.uimanager.TouchTargetHelper;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.TouchEventCoalescingKeyHelper;
import com.facebook.react.uimanager.events.TouchEventType;
import com.meituan.android.mrn.component.list.ITouchIndex;
import com.meituan.android.paladin.PaladinResources;

public class MListTouchEventJSDispatcher extends JSTouchDispatcher {
    /**
     * Reused buffer for the target-local x and y of the last hit test. MOVE and UP refresh it,
     * while pointer down or up and cancel send whatever it last held.
     */
    private final float[] mTargetCoordinates = new float[2];
    /**
     * Set from the constructor, or from the first handleTouchEvent call if it was null then; the
     * events themselves go to the dispatcher passed into each call.
     */
    private EventDispatcher mDispatcher;
    /**
     * Cell lookup result for the current gesture; it is null between gestures and looked up again
     * when missing.
     */
    private ViewToken mViewToken;
    private ITouchIndex mInterface;
    /**
     * True from a child's native gesture until the next DOWN; while it is set, every non-DOWN
     * event is dropped.
     */
    private boolean mChildIsHandlingNativeGesture = false;
    // Identifies a gesture uniquely across a window
    // While it's not enforced, the value is expected to be derived from the event time of the
    // DOWN motion event which is the beginning of any gesture
    private long mGestureStartTime = MListTouchEvent.UNSET;
    /**
     * One helper per dispatcher, shared by every event it creates, so all events of a gesture
     * consult the same helper state.
     */
    private final TouchEventCoalescingKeyHelper mTouchEventCoalescingKeyHelper =
            new TouchEventCoalescingKeyHelper();

    static {
        PaladinResources.record("9e2adc22bea18269c53a9cbd5674eb4c");
    }

    public MListTouchEventJSDispatcher(
            ViewGroup viewGroup, EventDispatcher eventDispatcher, ITouchIndex list) {
        super(viewGroup);
        mDispatcher = eventDispatcher;
        mInterface = list;
        mViewToken = null;
    }

    @Override
    public void handleTouchEvent(MotionEvent ev, EventDispatcher eventDispatcher) {
        if (mDispatcher == null) {
            mDispatcher = eventDispatcher;
        }

        // Masking strips the pointer index, so a second finger reports ACTION_POINTER_DOWN
        // whatever its index.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            // A target tag that is still set means the previous gesture never ended; the new
            // gesture overwrites its state.
            if (mTargetTag != -1) {
                FLog.c(
                        "ReactNative",
                        "Got DOWN touch before receiving UP or CANCEL from last gesture");
            }
            mChildIsHandlingNativeGesture = false;
            // The DOWN event time identifies the gesture, and every event sent until UP or CANCEL
            // carries it.
            mGestureStartTime = ev.getEventTime();
            // Hit-tests from the root view and writes the touch point, relative to the found view,
            // into mTargetCoordinates.
            mTargetTag = TouchTargetHelper.findTargetTagAndCoordinatesForTouch(ev.getX(), ev.getY(), mRootViewGroup, mTargetCoordinates, null);
            mViewToken = mInterface.findTouchIndexByTag(mTargetTag);

            // 发送START事件
            final int mListTag = mViewToken.getEventId() != -1 ? mViewToken.getEventId() : mTargetTag;
            eventDispatcher.dispatchEvent(MListTouchEvent.obtain(mListTag, TouchEventType.START, ev, mGestureStartTime, mTargetCoordinates[0], mTargetCoordinates[1], mTouchEventCoalescingKeyHelper, mViewToken.getSectionIndex(), mViewToken.getItemIndex()));
        } else {
            if (mChildIsHandlingNativeGesture) {
                // We don't care about following events if native code down the hierarchy is handling the
                // gesture on their own (e.g. ScrollView)
                return;
            }

            // Without a prior DOWN for this gesture, no event is sent.
            if (mTargetTag == -1) {
                FLog.c(
                        "ReactNative",
                        "Unexpected state: received touch event but didn't get starting ACTION_DOWN for this gesture before");
            } else if (action == MotionEvent.ACTION_UP) {
                // The returned tag is ignored and only the coordinates are refreshed, so END still
                // goes to the DOWN target even if the finger lifted elsewhere.
                TouchTargetHelper.findTargetTagAndCoordinatesForTouch(ev.getX(), ev.getY(), mRootViewGroup, mTargetCoordinates, null);

                // 发送END事件
                if (mViewToken == null) {
                    mViewToken = mInterface.findTouchIndexByTag(mTargetTag);
                }
                final int mListTag = mViewToken.getEventId() != -1 ? mViewToken.getEventId() : mTargetTag;
                eventDispatcher.dispatchEvent(MListTouchEvent.obtain(mListTag, TouchEventType.END, ev, mGestureStartTime, mTargetCoordinates[0], mTargetCoordinates[1], mTouchEventCoalescingKeyHelper, mViewToken.getSectionIndex(), mViewToken.getItemIndex()));

                // Clearing the state here lets the next DOWN start without reaching the
                // leftover-gesture branch above.
                mTargetTag = -1;
                mViewToken = null;
                mGestureStartTime = MListTouchEvent.UNSET;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Like UP, MOVE stays addressed to the DOWN target and refreshes only the
                // coordinates.
                TouchTargetHelper.findTargetTagAndCoordinatesForTouch(ev.getX(), ev.getY(), mRootViewGroup, mTargetCoordinates, null);

                // 发送MOVE事件
                if (mViewToken == null) {
                    mViewToken = mInterface.findTouchIndexByTag(mTargetTag);
                }

                final int mListTag = mViewToken.getEventId() != -1 ? mViewToken.getEventId() : mTargetTag;
                eventDispatcher.dispatchEvent(MListTouchEvent.obtain(mListTag, TouchEventType.MOVE, ev, mGestureStartTime, mTargetCoordinates[0], mTargetCoordinates[1], mTouchEventCoalescingKeyHelper, mViewToken.getSectionIndex(), mViewToken.getItemIndex()));
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // 发送START事件
                if (mViewToken == null) {
                    mViewToken = mInterface.findTouchIndexByTag(mTargetTag);
                }

                final int mListTag = mViewToken.getEventId() != -1 ? mViewToken.getEventId() : mTargetTag;
                // Pointer-down reuses the last coordinates and reports START; MListTouchesHelper
                // then marks only the new finger's pointer index as changed.
                eventDispatcher.dispatchEvent(MListTouchEvent.obtain(mListTag, TouchEventType.START, ev, mGestureStartTime, mTargetCoordinates[0], mTargetCoordinates[1], mTouchEventCoalescingKeyHelper, mViewToken.getSectionIndex(), mViewToken.getItemIndex()));
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                // 发送END事件
                if (mViewToken == null) {
                    mViewToken = mInterface.findTouchIndexByTag(mTargetTag);
                }

                final int mListTag = mViewToken.getEventId() != -1 ? mViewToken.getEventId() : mTargetTag;
                eventDispatcher.dispatchEvent(MListTouchEvent.obtain(mListTag, TouchEventType.END, ev, mGestureStartTime, mTargetCoordinates[0], mTargetCoordinates[1], mTouchEventCoalescingKeyHelper, mViewToken.getSectionIndex(), mViewToken.getItemIndex()));
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // Whether a CANCEL is sent depends on the helper's e method for the event's down
                // time; either way, the gesture state is cleared below.
                if (mTouchEventCoalescingKeyHelper.e(ev.getDownTime())) {
                    dispatchCancelEvent(ev, eventDispatcher);
                } else {
                    FLog.c(
                            "ReactNative",
                            "Received an ACTION_CANCEL touch event for which we have no corresponding ACTION_DOWN");
                }

                mTargetTag = -1;
                mViewToken = null;
                mGestureStartTime = MListTouchEvent.UNSET;
            } else {
                // all other actions should be ignored
                FLog.b(
                        "ReactNative",
                        "Warning : touch event was ignored. Action=" + action + " Target=" + mTargetTag);
            }
        }
    }

    @Override
    public void onChildStartedNativeGesture(MotionEvent androidEvent, EventDispatcher eventDispatcher) {
        // Only the first native gesture of a touch sends a CANCEL; later calls return here.
        if (mChildIsHandlingNativeGesture) {
            return;
        }

        dispatchCancelEvent(androidEvent, eventDispatcher);
        // Set only after the cancel is dispatched, so that call still sees the flag false; from
        // then on handleTouchEvent drops the rest of the gesture.
        mChildIsHandlingNativeGesture = true;
    }

    private void dispatchCancelEvent(MotionEvent androidEvent, EventDispatcher eventDispatcher) {
        // A finished or never-started gesture has no target, so there is nothing to cancel.
        if (mTargetTag == -1) {
            FLog.b(
                    "ReactNative",
                    "Can't cancel already finished gesture. Is a child View trying to start a gesture from an UP/CANCEL event?");
            return;
        }

        Assertions.a(!mChildIsHandlingNativeGesture, "Expected to not have already sent a cancel for this gesture");

        if (mViewToken == null) {
            mViewToken = mInterface.findTouchIndexByTag(mTargetTag);
        }
        final int mListTag = mViewToken.getEventId() != -1 ? mViewToken.getEventId() : mTargetTag;
        // CANCEL is sent with the last hit-test coordinates and the same start time, so it matches
        // the gesture's earlier events.
        Assertions.a(eventDispatcher).dispatchEvent(MListTouchEvent.obtain(mListTag, TouchEventType.CANCEL, androidEvent, mGestureStartTime, mTargetCoordinates[0], mTargetCoordinates[1], mTouchEventCoalescingKeyHelper, mViewToken.getSectionIndex(), mViewToken.getItemIndex()));
    }
}
