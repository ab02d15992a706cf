package com.meituan.epassport.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * The input rules of the sign-in forms: a phone number is digits only (6 to 15, the longest a
 * number can be with its country code left off); a password is 6 to 32 characters without
 * spaces; a login name is letters, digits and "_" (the characters the account inputs accept).
 */
public class PhoneValidator {

    private static final Pattern PHONE = Pattern.compile("[0-9]{6,15}");
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,32}");
    private static final Pattern USERNAME = Pattern.compile("[0-9a-zA-Z_]{2,32}");

    private PhoneValidator() {
    }

    public static boolean isValid(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isValidMobile(String mobile) {
        return isValid(mobile);
    }

    public static boolean isValidPhone(String phone) {
        return isValid(phone);
    }

    public static boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidUsername(String username) {
        return !TextUtils.isEmpty(username) && USERNAME.matcher(username).matches();
    }
}
