/*
 * Optional extra detail for an action: scroll flags and distances, first and last visible
 * positions, a key event as text, or a list of recorded motion events.
 */
package com.meituan.android.hplus.overwatch.track.event;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class RecordViewActionArgs {
    public boolean scrollToHeader;
    public boolean scrollToFooter;
    public int[] scrollDistance;

    public int firstVisibleViewPosition;
    public int lastVisibleViewPosition;

    public String keyEvent;
    public List<RecordMotionEvent> motionEvents;

    static {
        com.meituan.android.paladin.b.a("f0c848df15b73a89872fb853ab89d9be");
    }
}
