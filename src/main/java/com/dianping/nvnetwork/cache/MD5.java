/*
 * Turns a string's UTF-8 bytes into an MD5 digest written as hex, two digits per byte, high nibble
 * first.
 */
package com.dianping.nvnetwork.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a string, as 32 lower-case hex digits.
 */
public class MD5 {

    public static String getMD5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                // The mask after the shift drops the sign bits a negative byte carries; for
                // example, byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Reached if the digest is unavailable: the string's hash code in hex, at most 8
            // digits instead of 32.
            return Integer.toHexString(s.hashCode());
        }
    }
}
