package com.dianping.communication.utils;

import android.content.Context;

/**
 * Converts sizes between pixels and density-independent pixels for the screen of the context.
 */
public class DimenUtils {

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
