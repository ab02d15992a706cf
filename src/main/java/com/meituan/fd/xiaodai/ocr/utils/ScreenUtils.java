/*
 * Gives the same rounded pixel count as DensityUtils.dp2px, which it calls.
 */
package com.meituan.fd.xiaodai.ocr.utils;

import android.content.Context;

/** Sizes on this screen. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
