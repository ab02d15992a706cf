/*
 * Computes an uppercase hex MD5 of a string, and an 8-character short form taken from that hex.
 */
package com.dianping.luban;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    static {
        com.meituan.android.paladin.b.a("af0ab99d6326877d82be23b330d813d8");
    }
    public static String shortMd5(String source) {
        String md5 = md5Hex(source);
        // Keeps characters 0, 4, 8 and so on up to 28 of the 32-character hex, one of every four,
        // giving 8 characters.
        if (md5.length() == 32) {
            char[] result = new char[8];
            for (int i = 0; i < md5.length(); i++) {
                if (i % 4 == 0) {
                    result[i / 4] = md5.charAt(i);
                }
            }
            return new String(result);
        }
        return md5;
    }
    /**
     * Run Md5.
     * @param source String data.
     * @return Md5 result.
     */
    public static String md5Hex(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so for non-ASCII text the digest
            // depends on it.
            digest.update(source.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException ex) {
            // Null is returned only when the platform offers no MD5.
            return null;
        }
    }

    public static String toHex(byte[] data) {
        final char[] hexChar = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        int l = data.length;
        char[] out = new char[l << 1];
        int i = 0;
        for (byte b: data) {
            // Masking with 0xF0 before the shift drops the sign extension of negative bytes: 0xAB
            // (-85) gives 0xA0 >>> 4 = 10, 'A'; then 0x0F & b gives 11, 'B', so the output is
            // "AB".
            out[i++] = hexChar[(0xF0 & b) >>> 4];
            out[i++] = hexChar[0x0F & b];
        }
        return new String(out);
    }
}
