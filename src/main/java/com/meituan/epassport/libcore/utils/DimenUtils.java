/*
 * Converts dp to pixels with the display density, and reads the screen width in pixels.
 */
package com.meituan.epassport.libcore.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversions and the screen width, from the context's display metrics.
 */
public class DimenUtils {

    private DimenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before the cast to round: 10dp at density 2.75 gives 27.5, plus 0.5 is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The int dp widens to float, so the result matches dpToPx.
     */
    public static int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
