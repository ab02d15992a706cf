package com.meituan.android.common.dfingerprint.collection.utils;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Makes a collected value fit the fingerprint's key=value&... form.
 */
public class StringUtils {

    /**
     * A missing or empty value becomes "unknown"; '=' and '&' are taken out of the rest.
     */
    public static String change(String value) {
        if (value == null || value.isEmpty()) {
            return "unknown";
        }
        return value.replace("=", "").replace("&", "");
    }

    /** A missing value becomes "", any other is kept. */
    public static String returnEmptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * A 14-digit IMEI (without its check digit) made whole: its Luhn check digit appended.
     */
    public static String parse(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            // counted from the right of the final number, every second digit is doubled
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return digits + ((10 - sum % 10) % 10);
    }

    /** The MD5 of the text's UTF-8 bytes, in 32 lower-case hex digits ("" should it fail). */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the whole text matches the regular expression. */
    public static boolean isMatch(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }
}
