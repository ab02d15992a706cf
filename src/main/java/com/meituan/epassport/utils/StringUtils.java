package com.meituan.epassport.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.V2SdkDelegate;

import java.util.regex.Pattern;

public class StringUtils {
    static {
        b.a("616711f80b2602e1ca34f74ccd0a55b8");
    }

    /**
     * No arguments gives false. Otherwise the result is true only when every value is null or
     * empty, e.g. ("", null) is true and ("", "a") is false.
     */
    public static boolean isAllEmpty(CharSequence... strs) {
        if (strs == null || strs.length == 0) {
            return false;
        }
        for (CharSequence str : strs) {
            if (!TextUtils.isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * No arguments gives false, and a single null or empty value makes the result false.
     */
    public static boolean isAllNotEmpty(CharSequence... strs) {
        if (strs == null || strs.length == 0) {
            return false;
        }
        for (CharSequence str : strs) {
            if (TextUtils.isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    public static String getString(Context context, @StringRes int id) {
        // A null context falls back to V2SdkDelegate.application.
        if (context == null) {
            context = V2SdkDelegate.application;
        }
        return context.getString(id);
    }

    public static String getString(@StringRes int id) {
        return V2SdkDelegate.application.getString(id);
    }

    /**
     * True for no arguments or when any value is null or empty, so ("a", "") gives true, unlike
     * isAllEmpty.
     */
    public static boolean isEmpty(CharSequence... strs) {
        if (strs == null || strs.length == 0) {
            return true;
        }
        for (CharSequence str : strs) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(CharSequence... strs) {
        return !isEmpty(strs);
    }


    public static final Pattern BLANK_PATTERN = Pattern.compile("\\s+");

    /**
     * Checks if any CharSequence is empty (""), null or whitespace only.
     *
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param css the CharSequences to check, may be null
     * @return {@code true} if any CharSequence is null, empty or whitespace only
     */
    public static boolean isBlank(CharSequence... css) {
        // A single blank value among several makes the result true, e.g. ("bob", " ") gives true.
        if (css == null || css.length == 0) {
            return true;
        }
        for (CharSequence cs : css) {
            if (cs == null || TextUtils.isEmpty(trim(cs))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the CharSequences are not empty (""), not null and not whitespace only.
     *
     * <pre>
     * StringUtils.isNotBlank(null)      = false
     * StringUtils.isNotBlank("")        = false
     * StringUtils.isNotBlank(" ")       = false
     * StringUtils.isNotBlank("bob")     = true
     * StringUtils.isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param cs the CharSequences to check, may be null
     * @return {@code true} if the CharSequences are
     * not empty and not null and not whitespace only
     */
    public static boolean isNotBlank(CharSequence... cs) {
        return !isBlank(cs);
    }

    /**
     * Trim leading and trailing whitespace from the given CharSequence.
     *
     * @param cs The CharSequence to be trimmed
     * @return The trimmed CharSequence
     */
    public static CharSequence trim(CharSequence cs) {
        // Every char up to ' ' (U+0000 to U+0020, control characters included) counts as
        // whitespace, as in String.trim; e.g. "\t ab\n" gives "ab".
        int start = 0, last = cs.length(), end = last;

        char c;

        // leading whitespace
        while (start < end) {
            c = cs.charAt(start);

            if (c <= ' ') {
                // keep advancing
                ++start;
            } else {
                break;
            }
        }

        // ending whitespace
        while (start < end) {
            c = cs.charAt(end - 1);

            if (c <= ' ') {
                // keep advancing
                --end;
            } else {
                break;
            }
        }

        // Need adjusting?
        if (start > 0 || end < last) {
            // A subsequence is built only when a side was trimmed; otherwise the same instance is
            // returned below.
            return cs.subSequence(start, end);
        }

        // No need to continue
        return cs;
    }

    /**
     * All whitespace is removed first, then digits are grouped 3-4-4-rest. "13812345678" gives
     * "138 1234 5678", "138123456789" gives "138 1234 5678 9", and "1381" gives "138 1". Blank
     * input gives "".
     */
    public static String formatPhoneCode(String codeStr) {
        if (isBlank(codeStr)) {
            return "";
        }
        codeStr = trimCode(codeStr);
        if (codeStr.length() <= 3) {
            return codeStr;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(codeStr.substring(0, 3));
        builder.append(" ");
        if (codeStr.length() <= 7) {
            builder.append(codeStr.substring(3));
            return builder.toString();
        } else {
            builder.append(codeStr.substring(3, 7));
            builder.append(" ");
            if (codeStr.length() <= 11) {
                builder.append(codeStr.substring(7));
                return builder.toString();
            } else {
                builder.append(codeStr.substring(7, 11)).append(" ").append(codeStr.substring(11));
                return builder.toString();
            }
        }
    }

    /**
     * Removes whitespace anywhere in the string, not just at the ends, using regex \s rather than
     * the set trim uses. Null gives "".
     */
    public static String trimCode(String codeStr) {
        if (codeStr != null) {
            return BLANK_PATTERN.matcher(codeStr).replaceAll("");
        }
        return "";
    }
}
