/*
 * Formats a Double as plain decimal text, without grouping, keeping at most eleven fraction
 * digits.
 */
package com.dianping.communication.ui;

import java.text.DecimalFormat;

public class DecimalFormatter {

    static {
        com.meituan.android.paladin.b.a("c733a37a1e3653f8255cefd7a8c56c6a");
    }

    public static String format2(Double d) {
        return new DecimalFormat("###################.###########").format(d);
    }
}
