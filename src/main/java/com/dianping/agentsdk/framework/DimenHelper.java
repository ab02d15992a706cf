/*
 * Every method here passes its arguments straight to ViewUtils.dip2px, so the three names (dip2px,
 * dp2px, toPx) with int or float input all give the same pixel result.
 */
package com.dianping.agentsdk.framework;

import android.content.Context;

/**
 * Converts the dp sizes that modules give into pixels (the same conversion as ViewUtils).
 */
public final class DimenHelper {

    /**
     * Private, so the class holds only static methods and is never instantiated.
     */
    private DimenHelper() {
    }

    public static int dip2px(Context context, float dp) {
        return ViewUtils.dip2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return ViewUtils.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return ViewUtils.dip2px(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return ViewUtils.dip2px(context, dp);
    }

    public static int toPx(Context context, int dp) {
        return ViewUtils.dip2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return ViewUtils.dip2px(context, dp);
    }
}
