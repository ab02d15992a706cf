package com.dianping.communication.utils;

import android.content.Context;

/**
 * Converts sizes between pixels and density-independent pixels for the screen of the context.
 */
public class DimenUtils {

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toDip(Context context, int px) {
        return pxToDp(context, px);
    }

    public static int px2dip(Context context, int px) {
        return pxToDp(context, px);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
