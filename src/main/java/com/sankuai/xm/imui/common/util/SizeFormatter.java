/*
 * Formats a byte count as text in one of three forms, with no kilobyte unit between bytes and
 * megabytes; negative sizes fall into the byte form.
 */
package com.sankuai.xm.imui.common.util;

import java.text.DecimalFormat;

/**
 * 文件大小格式化，不足1024时以byte表示，否则转换成M
 */
public class SizeFormatter {
    static {
        com.meituan.android.paladin.b.a("750b7274995f41cf4f991c41879265d4");
    }

    private SizeFormatter() {

    }

    public static String formatSize(long size) {
        if (size >= 1024) {
            if (size >= 1048576) {
                // From 1048576 up, integer division drops the fraction, so 1572864 gives "1M".
                return size / 1048576 + "M";
            } else {
                // From 1024 to 1048575 two decimals are shown, so 524288 gives "0.50M" and 2048
                // rounds to "0.00M".
                return new DecimalFormat("0.00").format(size / (float)1048576) + "M";
            }
        } else {
            return size + "byte";
        }
    }
}
