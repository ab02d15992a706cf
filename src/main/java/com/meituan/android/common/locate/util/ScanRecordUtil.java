package com.meituan.android.common.locate.util;

/** Reads values out of a Bluetooth LE advertisement. */
public class ScanRecordUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** The bytes as upper-case hex, two digits each. */
    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /** The unsigned 16-bit value of a big-endian byte pair (high byte first). */
    public static int buildUnit16(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }
}
