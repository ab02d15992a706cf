/*
 * Turns a color string into an ARGB int via Color.parseColor, adding a missing leading '#' first,
 * so "ff0000" parses like "#ff0000" to 0xFFFF0000.
 */
package com.dianping.picassomodule.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorParser {
    static {
        com.meituan.android.paladin.b.a("d65f0556d63c8e976493db53747d844b");
    }

    public static int parseColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            // Integer.MAX_VALUE is the result for null, empty and unparseable input alike.
            return Integer.MAX_VALUE;
        }
        if (!colorStr.startsWith("#")) {
            colorStr = "#" + colorStr;
        }
        int color = Integer.MAX_VALUE;
        try {
            color = Color.parseColor(colorStr);
        } catch (Exception e) {
            // 解析失败时返回 Integer.MAX_VALUE
        }
        return color;
    }
}
