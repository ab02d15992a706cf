/*
 * Assembles a 32-bit signed int from four consecutive bytes of an IndexedSource, in either byte
 * order. readInt picks the order, and the two private readers fetch the bytes most-significant
 * first. packBytes then combines them.
 */
package com.sankuai.xm.login.net.mempool.utils;

import com.meituan.android.paladin.b;
import com.sankuai.xm.login.net.mempool.base.IndexedSource;

public class IntReader
{
    static
    {
        b.a("13a46fb53bc5f93ebaecf3b87d64a4e0");
    }

    /**
     * When highEndian is true, the byte at from is most significant; when false, the byte at from
     * + 3 is. Indices from through from + 3 are read either way.
     */
    public static <T> int readInt(IndexedSource<T> dataSource, int from, boolean highEndian)
    {
        return highEndian
            ? readIntHighEndian(dataSource, from)
            : readIntLowEndian(dataSource, from);
    }

    private static <T> int readIntHighEndian(IndexedSource<T> dataSource, int from)
    {
        byte b1 = dataSource.getByte(from);
        byte b2 = dataSource.getByte(from + 1);
        byte b3 = dataSource.getByte(from + 2);
        byte b4 = dataSource.getByte(from + 3);
        return packBytes(b1, b2, b3, b4);
    }

    private static <T> int readIntLowEndian(IndexedSource<T> dataSource, int from)
    {
        // Bytes are fetched in reverse so packBytes still receives the most significant byte
        // first; bytes 0x01,0x02,0x03,0x04 starting at from yield 0x04030201.
        byte b1 = dataSource.getByte(from + 3);
        byte b2 = dataSource.getByte(from + 2);
        byte b3 = dataSource.getByte(from + 1);
        byte b4 = dataSource.getByte(from);
        return packBytes(b1, b2, b3, b4);
    }

    /**
     * Only b1 is left sign-extended, because shifting it by 24 places its sign bit at bit 31
     * anyway. The others are masked with 0xFF so a negative byte such as (byte)0x80 adds 0x80
     * instead of 0xFFFFFF80 and cannot overwrite higher bits; 0xFF,0x00,0x00,0x01 gives -16777215.
     */
    private static int packBytes(byte b1, byte b2, byte b3, byte b4)
    {
        int pack = b1 << 24;
        pack |= ((b2 & 0xFF) << 16);
        pack |= ((b3 & 0xFF) << 8);
        pack |= (b4 & 0xFF);

        return pack;
    }
}
