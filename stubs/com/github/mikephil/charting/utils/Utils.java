package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/** Stand-in for the chart library's helpers (MPAndroidChart 2.x): dp to pixels by the screen density. */
public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
