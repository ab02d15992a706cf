/*
 * One pointer of a recorded motion event, with its pointer id, tool type and coordinates as
 * MotionEvent reports them for one index.
 */
package com.meituan.android.hplus.overwatch.track.event;

import android.support.annotation.Keep;

@Keep
public class RecordPointer {
    /**
     * @see MotionEvent.PointerProperties#id
     */
    public int id;

    /**
     * @see MotionEvent.PointerCoords#x
     */
    public float x;

    /**
     * @see MotionEvent.PointerCoords#y
     */
    public float y;

    /**
     * @see MotionEvent.PointerProperties#toolType
     */
    public int toolType;

    static {
        com.meituan.android.paladin.b.a("aeef7f4426986f9236fd199f4a046e70");
    }
}
