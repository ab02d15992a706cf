package com.meituan.android.hplus.overwatch.track.event;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Plain snapshot of one MotionEvent. x and y are raw screen coordinates of the first pointer,
 * while each entry in pointers keeps its own view-local coordinates.
 */
@Keep
public class RecordMotionEvent {
    /** The action code for this event compose with action code and pointer index.
     * @see MotionEvent#getAction()
     */
    public int action;

    /**
     * @see MotionEvent#getEventTime()
     */
    public long eventTime;

    /**
     * @see MotionEvent#getRawX()
     */
    public float x;

    /**
     * @see MotionEvent#getRawY()
     */
    public float y;

    /**
     * @see MotionEvent#getButtonState()
     */
    public int buttonState;

    /**
     * @see MotionEvent#getDeviceId()
     */
    public int deviceId;

    /**
     * relative position in view
     */
    public float percentX;
    public float percentY;

    public String xPath;

    /**
     * One entry per pointer, in pointer index order.
     */
    public List<RecordPointer> pointers;

    static {
        com.meituan.android.paladin.b.a("840a79684d00ea0399f651c55658ee6d");
    }
}
