package com.dianping.util;

/**
 * Text helpers: bytes as lowercase hex, two digits a byte ({0x0f, 0xa0} gives "0fa0").
 */
public class StringUtil {

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
