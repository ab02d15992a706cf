/*
 * Plain mutable holder for the two KeyEvent values that KeyEventConverter copies; Gson writes it
 * to JSON by field name.
 */
package com.meituan.android.hplus.overwatch.track.event;

public class KeyEventData {
    /**
     * @see KeyEvent#getDownTime()
     */
    public long downTime;

    /**
     * @see KeyEvent#getKeyCode()
     */
    public int keyCode;

    static {
        com.meituan.android.paladin.b.a("990e881116598c55e0e652140aa68c12");
    }
}
