/*
 * Converts lengths between dp and pixels using the display density of the given context's
 * resources, and reads the screen's pixel size from the same display metrics.
 */
package com.dianping.agentsdk.framework;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen density of a context.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int dip2px(Context context, int dipValue) {
        return dip2px(context, (float) dipValue);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in the other direction: 100 px at density 3 gives 33.33 + 0.5 = 33.83,
        // cast to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        return px2dip(context, (float) pxValue);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
