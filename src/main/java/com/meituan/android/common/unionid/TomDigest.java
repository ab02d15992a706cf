/*
 * Hashes the text's UTF-8 bytes with MD5 and writes each byte as two lower-case hex digits. Null
 * text, or a failing digest, gives null.
 */
package com.meituan.android.common.unionid;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a text, as lower-case hex.
 */
public final class TomDigest {

    private TomDigest() {
    }

    public static String getStringMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // MD5 gives 16 bytes, so the result is 32 characters.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf drops the sign bits, so byte 0xA5 gives "a" then "5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
