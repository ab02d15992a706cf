package com.dianping.photo.util;

import android.content.Context;

/**
 * Size helpers of the photo and video pickers.
 */
public class PhotoUtils {

    /** dp to whole pixels, rounded to nearest, at the context's screen density. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
