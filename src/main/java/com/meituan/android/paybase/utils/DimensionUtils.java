package com.meituan.android.paybase.utils;

import android.content.Context;

/** Converts the pay screens' dp sizes to pixels. */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
