/*
 * Screen-geometry helpers that read the display height from the context's resources.
 */
package com.soldedor.ad.util;

import android.content.Context;
import android.view.View;

public class ViewUtils2 {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Checks only that the view's top edge plus padding is not below the screen's bottom. For
     * example, with a screen height of 1920, a view top at 1900 and padding 30, the sum is 1930 >
     * 1920, so the result is false. Views above the screen count as on screen.
     */
    public static boolean isOnScreen(View view, int padding) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (location[1] + padding <= ViewUtils2.getScreenHeight(view.getContext())) {
            return true;
        } else {
            return false;
        }
    }
}
