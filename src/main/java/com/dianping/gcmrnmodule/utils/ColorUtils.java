package com.dianping.gcmrnmodule.utils;

/**
 * Colour conversions between the numbers React Native sends and the colour text the module
 * layer parses.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** An ARGB colour as "#AARRGGBB", two hex digits a channel (0xFFFF0000 gives "#FFFF0000"). */
    public static String int2Hex2(int color) {
        return String.format("#%08X", color);
    }
}
