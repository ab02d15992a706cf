/*
 * Converts between dp, sp and pixel values using the display metrics of the given context's
 * resources. When the context is null, each method skips scaling and returns the input, truncated
 * to a whole number for dip2px, px2dip and px2sp.
 */
package com.dianping.dputils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class PXUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds non-negative results to the nearest pixel: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        if (context == null) {
            return (int) pxValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float px2sp(Context context, Float px) {
        if (context == null) {
            // The Float is truncated to its int value and widened back to float, so 12.7 comes
            // back as 12.0.
            return px.intValue();
        }
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (px / fontScale);
    }

    public static float sp2px(Context context, float sp) {
        if (context == null) {
            return sp;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // SP units scale by scaledDensity, which includes the user's font size setting, not just
        // the screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm);
    }
}
