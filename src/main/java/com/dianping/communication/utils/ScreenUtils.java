/*
 * Returns the device screen width in pixels, read once from the default display and cached for
 * later calls.
 */
package com.dianping.communication.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meituan.android.paladin.PaladinResources;

public class ScreenUtils {
    /**
     * Once positive, it is returned without reading the display again, so a later change of width
     * is not seen.
     */
    private static int cachedScreenWidth;

    static {
        PaladinResources.record("75d24dd03187fa913cbb0f1da3dce83d");
    }

    public static int getScreenWidth(Context context) {
        // A null context yields 0 and leaves the cache untouched.
        if (context == null) {
            return 0;
        }

        if (cachedScreenWidth > 0) {
            return cachedScreenWidth;
        }

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);

        cachedScreenWidth = metric.widthPixels;
        return cachedScreenWidth;
    }

}
