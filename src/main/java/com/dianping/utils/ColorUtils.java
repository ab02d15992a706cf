/*
 * Wraps Color.parseColor so that empty or unparsable color strings yield false, 0 or a
 * caller-given default, instead of throwing.
 */
package com.dianping.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    public static boolean isValidColor(String colorString) {
        if (TextUtils.isEmpty(colorString)) return false;
        try {
            Color.parseColor(colorString);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 for empty or unparsable input. 0 is also the int of fully transparent black, so
     * use isValidColor or the overload with a default when that difference matters.
     */
    public static int parseColor(String colorString) {
        if (TextUtils.isEmpty(colorString)) return 0;
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int parseColor(String colorString, int defaultColor) {
        if (TextUtils.isEmpty(colorString)) return defaultColor;
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultColor;
        }
    }
}
