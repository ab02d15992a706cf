package com.meituan.passport.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the sign-in service's encryption library (absent here, and with it the service's
 * key): the number or password is sent as Base64 text.
 */
public class EncryptionUtils {

    public static String encryptMobile(String mobile) {
        return encode(mobile);
    }

    public static String encryptPassword(String password) {
        return encode(password);
    }

    private static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
