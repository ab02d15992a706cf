/*
 * Converts between dp and pixels and reports screen size, with every method reading density and
 * dimensions through one helper that takes full-display metrics on newer platforms and resource
 * metrics on older ones.
 */
package com.meituan.android.mrn.component.map.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

public final class DensityUtils {
    static {
        com.meituan.android.paladin.b.a("a64974ed643f05de3e6609d8b1fd81ef");
    }

    private DensityUtils() {
    }


    /**
     * Pair holds width first, then height, both in pixels; the metrics are read anew on each call.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = getDisplayMetrics(context).density;
        // Adding 0.5 before the truncating cast rounds positive results to nearest, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2dip(Context context, int pxValue) {
        final float scale = getDisplayMetrics(context).density;
        // Not rounded, so 28px at density 2.75 returns about 10.18.
        return pxValue / scale;
    }

    /**
     * Returns the real display metrics (including system decorations) where supported,
     * otherwise the resources' display metrics.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics;
        // getRealMetrics is only available from this API level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }
}
