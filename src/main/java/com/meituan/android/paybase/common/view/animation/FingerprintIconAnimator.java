package com.meituan.android.paybase.common.view.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/** Shakes the fingerprint icon sideways when a finger did not match. */
public final class FingerprintIconAnimator {

    private FingerprintIconAnimator() {
    }

    public static void start(View icon) {
        ObjectAnimator.ofFloat(icon, "translationX", 0, 20, -20, 12, -12, 0).setDuration(400).start();
    }
}
