/*
 * Serializes a batch acknowledgement of synced one-to-one message ids under uri 0x0191001B, and
 * parses it back. The layout is the device type byte, the 64-bit uid, then the id array. marshall
 * sets the uri and pushes these before calling the base class, and unmarshall pops them in the
 * same order after the base class has read the buffer.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 客户端主动推送
 * 主动批量ack同步单聊消息
 * Uri: 0x0191001B
 */
public class PIMAckSyncMsgs extends ProtoPacket {
    /**
     * 设备类型
     */
    private byte deviceType;

    /**
     * Uint64 uid
     */
    private long uid;

    /**
     * Vector<Uint64> msgIds
     * 消息id数组
     */
    private long[] msgIds;

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    @Override
    public byte[] marshall() {
        setUri(0x0191001B);
        pushByte(deviceType);
        pushInt64(uid);
        // The array is pushed last, so any field added later must go after it on both the push
        // side and the pop side.
        pushInt64Array(msgIds);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class reads the buffer first, and the pops below rely on the order used in
        // marshall.
        super.unmarshall(buf);
        deviceType = popByte();
        uid = popInt64();
        msgIds = popInt64Array();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMAckSyncMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append('}');
        return sb.toString();
    }
}
