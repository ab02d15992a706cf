/*
 * Static helpers that turn numbers and digit strings into display text. Money, counts and
 * percentages go through a new DecimalFormat on each call, grouped in threes. Long strings are
 * split into groups of four characters, and a regex checks for digits only.
 */
package com.dianping.utils;

import com.meituan.android.paladin.b;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringConvertUtils {
    static {
        b.a("aaeb64c1397d7393b3cd917b234a8a1e");
    }
    private StringConvertUtils() {}

    public static String formatMoney(double money) {
        // The default locale's symbols apply. For example, 1234567.891 becomes "1,234,567.89", and
        // 5 becomes "5.00".
        DecimalFormat formatter = new DecimalFormat();
        formatter.applyPattern("##,###,##0.00");
        return  formatter.format(money);
    }

    public static String setCount(double count) {
        DecimalFormat formatter = new DecimalFormat();
        // The "##" fraction drops trailing zeros, so 12.50 gives "12.5" and 3.0 gives "3".
        formatter.applyPattern("##,###,##0.##");
        return formatter.format(count);
    }

    public static String setPercent(double percent) {
        DecimalFormat formatter = new DecimalFormat();
        formatter.applyPattern("##,###,##0.##");
        // The value is a fraction, so 0.1234 is scaled to 12.34 and shown as "12.34%".
        return formatter.format(percent * 100) + "%";
    }

    /**
     * Joins four-character groups with two spaces, for example "1234567890" gives "1234  5678
     * 90". Null or empty input gives "".
     */
    public static String setConsumeNum(String consumeNum) {
        if(consumeNum != null && consumeNum.length() > 0) {
            StringBuffer str = new StringBuffer(consumeNum);
            int i;
            String num = "";
            for(i = 0; i < consumeNum.length()/4; i++) {
                num += (i > 0 ? "  " : "") + str.substring(i*4,i*4+4);
            }
            if (i*4 < consumeNum.length()) {
                num += (i > 0 ? "  " : "") + str.substring(i*4, consumeNum.length());
            }
            return num;
        }
        return "";

    }

    public static boolean isNumeric(String str) {
        // The pattern uses "*", so an empty string also counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
