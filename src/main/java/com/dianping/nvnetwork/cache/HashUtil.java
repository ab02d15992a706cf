package com.dianping.nvnetwork.cache;

import java.security.MessageDigest;

/**
 * Hashes of strings and bytes (SHA-1) as lower-case hex: the keys and tokens built from contents.
 */
public class HashUtil {

    public static String hashString(String text) {
        return hashBytes(text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String hashBytes(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(java.util.Arrays.hashCode(data));
        }
    }
}
