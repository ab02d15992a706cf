/*
 * Describes a move to a target map coordinate; the constructor switches the type from the
 * inherited ALPHA default to TRANSLATE.
 */
package com.meituan.qcs.android.map.model.animation;

import com.meituan.qcs.android.map.model.LatLng;

public class TranslateAnimation2 extends Animation {

    private LatLng target;

    static {
        com.meituan.android.paladin.b.a("9265fb5f7ea6d5210121d6ac4ddbbcd4");
    }

    public TranslateAnimation2(LatLng target) {
        this.type = AnimationType.TRANSLATE;
        this.target = target;
    }

    public LatLng getTarget() {
        return target;
    }
}
