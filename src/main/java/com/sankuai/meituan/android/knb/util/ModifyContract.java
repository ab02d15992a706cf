package com.sankuai.meituan.android.knb.util;

import android.graphics.Color;

/**
 * Reads the colours pages give the container ("#RRGGBB" or "#AARRGGBB", the "#" may be left out).
 */
public class ModifyContract {

    /** The colour a page wrote; an empty or unreadable one throws IllegalArgumentException. */
    public static int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            throw new IllegalArgumentException("no color");
        }
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
