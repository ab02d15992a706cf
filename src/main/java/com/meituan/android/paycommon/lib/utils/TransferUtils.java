package com.meituan.android.paycommon.lib.utils;

import android.content.Context;

/** Unit conversions for the pay screens' sizes. */
public class TransferUtils {

    /** The dp value in pixels on this screen, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
