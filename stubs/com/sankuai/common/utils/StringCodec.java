package com.sankuai.common.utils;

import android.util.Base64;

/**
 * Stand-in for the maker's common utils library (absent here): bytes as text (Base64) and back.
 */
public class StringCodec {

    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
