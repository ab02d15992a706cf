/*
 * Provides MD5 helpers: a full 32-character uppercase hex digest and an 8-character form used to
 * fingerprint module data.
 */
package com.dianping.luban;

import com.meituan.android.paladin.b;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LubanMD5Util {

    static {
        b.a("af0ab99d6326877d82be23b330d813d8");
    }

    /**
     * Keeps every fourth hex character of the digest, at indices 0, 4, …, 28. For example,
     * "0123456789ABCDEF0123456789ABCDEF" becomes "048C048C". Any other length is returned
     * unchanged.
     */
    public static String getShortMd5(String input) {
        String string = stringMD5(input);
        if (string.length() == 32) {
            char[] chars = new char[8];
            for (int i = 0; i < string.length(); i++) {
                if (i % 4 == 0) {
                    chars[i / 4] = string.charAt(i);
                }
            }
            return new String(chars);
        } else {
            return string;
        }
    }

    public static String stringMD5(String plainText) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset, so the digest depends on it for
            // non-ASCII text.
            digest.update(plainText.getBytes());
            byte messageDigest[] = digest.digest();
            return byteArrayToHex(messageDigest);

        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    public static String byteArrayToHex(byte[] bytes) {
        char[] HEXDIGITS = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };

        char[] resultCharArray = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            // The byte is sign-extended to an int, but masking after the shift keeps only the high
            // nibble. For example, 0xA7 gives 'A' here and '7' on the next line.
            resultCharArray[index++] = HEXDIGITS[b >>> 4 & 0xf];
            resultCharArray[index++] = HEXDIGITS[b & 0xf];

        }

        return new String(resultCharArray);
    }
}
