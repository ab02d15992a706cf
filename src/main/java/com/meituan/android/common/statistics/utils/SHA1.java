/*
 * Hashes the text's UTF-8 bytes with SHA-1 and writes each byte as two lower-case hex digits. Null
 * text, or a failing digest, gives null.
 */
package com.meituan.android.common.statistics.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-1 of a text, as lower-case hex.
 */
public final class SHA1 {

    private SHA1() {
    }

    public static String SHA1Digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble goes first; masking with 0xf drops the sign bits, so byte 0xA5
                // gives "a" then "5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
