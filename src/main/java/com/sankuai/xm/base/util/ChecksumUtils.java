/*
 * Small CRC32 checksum and random-id helpers built on java.util.zip.CRC32 and UUID.
 */
package com.sankuai.xm.base.util;

import java.util.UUID;
import java.util.zip.CRC32;

public class ChecksumUtils {

    static {
        com.meituan.android.paladin.b.a("e3ef15a20ab629890c082c57fe370245");
    }

    /**
     * Returns the CRC32 as lowercase hex with no leading zeros, e.g. 0x0000abcd becomes "abcd";
     * null input yields "0".
     */
    public static String crc32Hex(byte[] bytes) {
        if (bytes == null) {
            return Long.toHexString(0);
        }
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return Long.toHexString(crc32.getValue());
    }

    public static int crc32(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        try {
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            // CRC32 keeps its 32-bit value in a long, and the cast keeps the low 32 bits, so
            // values above 0x7fffffff come out negative, e.g. 0xffffffff becomes -1.
            return (int) crc32.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long randomLong() {
        UUID uuid = UUID.randomUUID();
        // XORs the two 64-bit halves of a random UUID to fold it into one long.
        long id = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        return id;
    }

}
