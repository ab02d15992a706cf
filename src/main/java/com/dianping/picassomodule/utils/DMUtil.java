/*
 * Parses color strings, adding a missing leading '#', and returns COLOR_INVALID for empty or
 * unparseable input.
 */
package com.dianping.picassomodule.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class DMUtil {
    /**
     * Sentinel returned when no color could be parsed; callers compare against it.
     */
    public static final int COLOR_INVALID = Integer.MAX_VALUE;

    static {
        b.a("d65f0556d63c8e976493db53747d844b");
    }

    public static int parseColor(String color) {
        if(TextUtils.isEmpty(color)) {
            return COLOR_INVALID;
        }

        if(!color.startsWith("#")) {
            // For example, "ff0000" becomes "#ff0000" before parsing.
            color = "#" + color;
        }

        int c;
        try{
            c = Color.parseColor(color);
        } catch (Exception e) {
            c = COLOR_INVALID;
        }
        return c;
    }
}
