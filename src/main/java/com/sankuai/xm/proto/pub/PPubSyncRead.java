/*
 * Carries my read marks between devices: uid and device type, then an array of items each already
 * serialised as PpubSyncReadItem bytes, stamped 0x19a002b. PubMgr.addSyncReadItem fills it with
 * one item, and PubMgr.onPPubSyncRead parses each item back, skipping null ones.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Read state of public-account chats, synchronised between the user's devices: one packed item per chat.
 */
public class PPubSyncRead extends ProtoPacket {
    private long uid;
    private byte deviceType;
    private byte[][] syncReadItems;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte[][] getSyncReadItems() {
        return syncReadItems;
    }

    public void setSyncReadItems(byte[][] syncReadItems) {
        this.syncReadItems = syncReadItems;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a002b);
        pushInt64(uid);
        pushByte(deviceType);
        // The items stay opaque here; packing and parsing them is done by PpubSyncReadItem in
        // PubMgr.
        pushBytesArray(syncReadItems);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        read();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        read();
    }

    private void read() {
        uid = popInt64();
        deviceType = popByte();
        syncReadItems = popBytesArray();
    }
}
