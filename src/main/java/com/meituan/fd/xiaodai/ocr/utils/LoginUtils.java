package com.meituan.fd.xiaodai.ocr.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The loan sign-in's checks: a mainland mobile number (11 digits from 1), and the 6-digit code
 * read from the sign-in text message.
 */
public final class LoginUtils {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    private LoginUtils() {
    }

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    /** The first 6-digit number in the message, or null. */
    public static String parseSmsCode(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        Matcher m = SMS_CODE.matcher(message);
        return m.find() ? m.group(1) : null;
    }
}
