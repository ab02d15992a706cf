/*
 * Converts between byte arrays and uppercase hex strings, with two characters per byte, high
 * nibble first.
 */
package com.sankuai.android.priest;

public class HexUtils {

    static {
        com.meituan.android.paladin.b.a("1e109888fabf6152bd7c0bffe5b666e4");
    }

    public static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuffer sbuf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            appendHexByte(sbuf, b[i]);
        }
        return sbuf.toString();
    }

    public static void appendHexByte(StringBuffer sbuf, byte b) {
        // Masking with 0xf after the shift removes sign extension: byte -1 yields 15 and 15, so
        // "FF".
        sbuf.append("0123456789ABCDEF".charAt((b >> 4) & 0xf)).append("0123456789ABCDEF".charAt(b & 0xf));
    }

    //转byte数组
    public static byte[] hexToBytes(String hex) {

        if (hex.length() < 1)
            return null;
        // An odd-length string loses its last character, and any non-hex character makes parseInt
        // throw. Example: "1F" gives 1*16+15 = 31.
        byte[] result2 = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            result2[i] = (byte) (high * 16 + low);
        }
        return result2;
    }
}
