package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * The screen's height and whether a screen's window resizes for the soft keyboard.
 */
public class DisplayUtils {

    public static boolean isResizeMode(Activity activity) {
        int adjust = activity.getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        return adjust == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
