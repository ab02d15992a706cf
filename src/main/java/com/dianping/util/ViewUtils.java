/*
 * Converts dp to pixels with the display density, sp to pixels with TypedValue, and reads the
 * display size. Most public methods are aliases of dip2px, pxToDip or the screen getters.
 */
package com.dianping.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes on the device's screen: dp and sp in pixels and back, and the screen's width and height.
 */
public class ViewUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 and casting rounds to the nearest pixel for positive values. At density 2.75,
        // 3dp gives 8.25, then 8.75, then 8. Negative values are cut toward zero: -3dp gives
        // -7.75, which becomes -7.
        return (int) (dipToPxFloat(context, dp) + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static float dipToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int pxToDip(Context context, float px) {
        // Rounds the same way: 100px at density 3 gives 33.33, then 33.83, then 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return pxToDip(context, px);
    }

    /** The sp text size in pixels. */
    public static float toTextSize(Context context, float sp) {
        // Uses the scaled density, so the result follows the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidthPixels(context);
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeightPixels(context);
    }
}
