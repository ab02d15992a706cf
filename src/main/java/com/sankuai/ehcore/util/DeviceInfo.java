package com.sankuai.ehcore.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures the skeleton screen lays itself out by.
 */
public class DeviceInfo {

    private DeviceInfo() {
    }

    /** The screen's width in dp: the skeleton data scales its sizes by it before turning them into pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 24);
    }
}
