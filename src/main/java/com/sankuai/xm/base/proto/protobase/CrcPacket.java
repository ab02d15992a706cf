/*
 * Builds and reads a 24-byte header holding length, uri, appId, version, CRC32, request sequence
 * and extra at offsets 0, 4, 8, 10, 12, 16 and 20. serialize writes these into the inherited write
 * buffer, hashes the packet with the CRC slot zeroed, then stores the checksum. verify, computeCrc
 * and parseHeader apply the same layout to raw byte arrays. Request sequences come from one static
 * counter shared by all instances.
 */
package com.sankuai.xm.base.proto.protobase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class CrcPacket extends ProtoBase {
    public static class Header2 {
        public int len;
        public int uri;
        public short appId;
        public short version = 0;
        public int crc32;
        public int requestSeq;
        public int extra;

        @Override
        public String toString() {
            // If formatting throws, the trace is printed and an empty string is returned.
            try {
                String str = String.format("len:%d uri:%d appid:%d version:%d crc32:%d requestseq=%d extra=%d", this.len, this.uri, this.appId, this.version, this.crc32,
                        requestSeq, extra);
                return str;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    private Header2 header = new Header2();
    /**
     * Changed only by nextSequence, under the class lock.
     */
    private static volatile int sequence = 0;

    static {
        com.meituan.android.paladin.b.a("86790f087b9ea7dd74896172e22991f5");
    }

    public CrcPacket() {
    }

    public void setUri(final int uri) {
        this.header.uri = uri;
    }

    public void setAppId(final short appId) {
        this.header.appId = appId;
    }

    public void setRequestSeq(int reqSeq) {
        this.header.requestSeq = reqSeq;
    }

    public void setExtra(final int extra) {
        this.header.extra = extra;
    }

    public Header2 getHeader() {
        return header;
    }

    @Override
    public byte[] serialize() {
        // The buffer position after this trailing int is taken as the total packet length.
        this.pushInt(0);
        this.header.len = this.writeBuffer.position();
        this.writeBuffer.putInt(0, this.header.len);
        this.writeBuffer.putInt(4, this.header.uri);
        this.writeBuffer.putShort(8, this.header.appId);
        this.writeBuffer.putShort(8 + 2, this.header.version);
        // The CRC slot is zeroed before hashing so the checksum never covers itself; verify zeroes
        // the same slot when recomputing.
        this.writeBuffer.putInt(8 + 2 + 2, 0);
        // A positive sequence set by the caller is kept; zero or negative gets the next shared
        // counter value.
        if (header.requestSeq <= 0) {
            header.requestSeq = nextSequence();
        }
        this.writeBuffer.putInt(8 + 2 + 2 + 4, this.header.requestSeq);
        this.writeBuffer.putInt(8 + 2 + 2 + 4 + 4, this.header.extra);
        byte[] payload = new byte[this.header.len];
        ((Buffer) this.writeBuffer).position(0);
        this.writeBuffer.get(payload);
        int crc = crc32(payload);
        // The checksum is written after the first copy, so the bytes are copied again to include
        // it.
        this.writeBuffer.putInt(8 + 2 + 2, crc);
        this.header.crc32 = crc;
        ((Buffer) this.writeBuffer).position(0);
        this.writeBuffer.get(payload);
        // Releases the write buffer once its bytes are copied out.
        this.writeBuffer = null;
        return payload;
    }

    @Override
    public void parse(final byte[] data) {
        this.readBuffer = ByteBuffer.wrap(data);
        this.header.len = this.popInt();
        this.header.uri = this.popInt();
        this.header.appId = this.popShort();
        this.header.version = this.popShort();
        this.header.crc32 = this.popInt();
        this.header.requestSeq = this.popInt();
        this.header.extra = this.popInt();
    }

    @Override
    public void setBuffer(final ByteBuffer buffer) {
        this.readBuffer = buffer;
    }

    @Override
    public int size() {
        return 24;
    }

    private synchronized static int nextSequence() {
        // Past Integer.MAX_VALUE the increment wraps negative, which resets to 1, so results stay
        // positive.
        if (++sequence <= 0) {
            sequence = 1;
        }
        return sequence;
    }

    /**
     * CRC32算法
     */
    private static int crc32(byte[] data) {
        if (data == null) {
            return 0;
        }
        try {
            CRC32 crc32 = new CRC32();
            crc32.update(data);
            long crc = crc32.getValue();
            // The unsigned CRC is narrowed to int, so 0xFFFFFFFF becomes -1.
            return (int) crc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * CRC32 校验
     */
    public static boolean verify(byte[] data) {
        try {
            // The caller's array is changed in place while hashing: the stored CRC at offset 12 is
            // zeroed, then restored. The whole array is hashed, not only the header's length.
            if (data != null && data.length >= 24) {
                ByteBuffer r = ByteBuffer.wrap(data);
                int crctrans = r.getInt(4 + 4 + 2 + 2);
                r.putInt(4 + 4 + 2 + 2, 0);
                int crcnow = crc32(r.array());
                r.putInt(4 + 4 + 2 + 2, crctrans);
                if (crctrans == crcnow) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int computeCrc(byte[] data) {
        try {
            // Same zero, hash and restore steps as verify, but returns the value, or 0 for null or
            // under 24 bytes.
            if (data != null && data.length >= 24) {
                ByteBuffer r = ByteBuffer.wrap(data);
                int crctrans = r.getInt(4 + 4 + 2 + 2);
                r.putInt(4 + 4 + 2 + 2, 0);
                int crcnow = crc32(r.array());
                r.putInt(4 + 4 + 2 + 2, crctrans);
                return crcnow;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Decodes the header from a raw array without touching instance state; returns null for null
     * input or fewer than 24 bytes.
     */
    public static Header2 parseHeader(byte[] data) {
        try {
            if (data != null && data.length >= 24) {
                Header2 header = new Header2();
                ByteBuffer r = ByteBuffer.wrap(data);
                header.len = r.getInt(0);
                header.uri = r.getInt(4);
                header.appId = r.getShort(4 + 4);
                header.version = r.getShort(4 + 4 + 2);
                header.crc32 = r.getInt(4 + 4 + 2 + 2);
                header.requestSeq = r.getInt(4 + 4 + 2 + 2 + 4);
                header.extra = r.getInt(4 + 4 + 2 + 2 + 4 + 4);
                return header;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
