/*
 * Groups child animations with a fillAfter flag and a bit field of flags.
 */
package com.meituan.qcs.android.map.model.animation;

import java.util.ArrayList;

public class SetAnimation extends Animation {

    private ArrayList<Animation> animations;

    private boolean fillAfter;

    private int flags;

    static {
        com.meituan.android.paladin.b.a("27151dc7ededaeff76b3c945115cd642");
    }

    @Override
    public void setDuration(long duration) {
        // Sets bit 0x02 so the flags record that setDuration was called on this set before the
        // duration is stored.
        flags |= 0x02;
        super.setDuration(duration);
    }

    public int getFlags() {
        return flags;
    }

    public ArrayList<Animation> getAnimations() {
        return animations;
    }

    public boolean isFillAfter() {
        return fillAfter;
    }
}
