package com.meituan.epassport.utils;

/**
 * Byte helpers of the SDK's AESUtil.
 */
public class ByteUtils {

    /**
     * Returns exactly length bytes: the leading bytes of data, padded with zeros when data is
     * shorter.
     */
    public static byte[] fitLength(byte[] data, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, Math.min(data.length, length));
        return result;
    }
}
