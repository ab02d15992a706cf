package com.meituan.fd.xiaodai.ocr.utils;

import android.content.Context;

/** Density-independent pixels to pixels on this screen. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
