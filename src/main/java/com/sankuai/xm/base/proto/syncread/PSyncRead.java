/*
 * Builds and decodes a sync-read request on top of UriHeader, holding a uid, a device type byte,
 * an array of byte blocks and a token. serialize and parse move these four fields in one fixed
 * order.
 */
package com.sankuai.xm.base.proto.syncread;

import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PSyncRead extends UriHeader {
    private long uid;
    private byte deviceType;
    private byte[][] blocks;
    private String token;

    static {
        com.meituan.android.paladin.b.a("e3bddbdc19a8439228c5e4d2795c3a2e");
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte[][] getBlocks() {
        return blocks;
    }

    public void setBlocks(byte[][] blocks) {
        this.blocks = blocks;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public byte[] serialize() {
        // The body fields are written before super.serialize() returns the bytes. The order uid,
        // deviceType, blocks, token must match parse exactly, or every later field is read from
        // the wrong place.
        writeLong(uid);
        writeByte(deviceType);
        writeByteArrays(blocks);
        writeString(token);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        // UriHeader handles data first, and only then is the body read back in the same order
        // serialize wrote it.
        super.parse(data);
        uid = readLong();
        deviceType = readByte();
        blocks = readByteArrays();
        token = readString();
    }

    @Override
    public String toString() {
        return "PSyncRead{" +
                "uid=" + uid +
                ", deviceType=" + deviceType +
                '}';
    }
}
