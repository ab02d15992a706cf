/*
 * Produces lowercase hexadecimal MD5 digests of strings. One variant first reduces a URL to
 * scheme, authority and path through UrlUtils, so URLs that differ only in query or fragment hash
 * the same. Null is returned for empty URL input or when no MD5 implementation is available.
 */
package com.sankuai.ehcore.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5相关的帮助类。
 */

public final class Md5Utils {
    static {
        com.meituan.android.paladin.b.a("ab75d72f15f667cd768a21422dd6b353");
    }

    private Md5Utils() {
    }

    /**
     * 将字符串进行md5并输出16进制字符串形式。
     */
    public static String md5Hex(String string) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (messageDigest == null) {
            return null;
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android; a null string
        // throws NullPointerException here.
        messageDigest.update(string.getBytes());
        byte[] digest = messageDigest.digest();
        return toHex(digest);
    }

    /**
     * 将url正规化并进行md5。
     */
    public static String md5OfNormalizedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String normalizedUrl = UrlUtils.getNormalizedUrl(url);
        if (!TextUtils.isEmpty(normalizedUrl)) {
            return md5Hex(normalizedUrl);
        }
        return null;
    }

    /**
     * Indexed by a 4-bit value from 0 to 15, which gives lowercase output.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static String toHex(final byte[] data) {
        return toHex(data, 0, data.length);
    }

    private static String toHex(final byte[] data, int offset, int length) {
        // Each byte becomes exactly two characters, so a 16-byte MD5 digest yields 32 characters.
        StringBuffer buf = new StringBuffer(length * 2);

        for (int i = 0; i < length; ++i) {
            appendHexByte(data[offset + i], buf);
        }
        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking before the shift keeps a negative byte's sign bits out of the index: byte -1
        // (0xff) gives 0xf0 >> 4 = 15 and 0x0f = 15, producing "ff".
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0x0f];
        buf.append(c0);
        buf.append(c1);
    }
}
