/*
 * Encodes and decodes a batch acknowledgement of message ids for one uid and device type under uri
 * 0x01910016. marshall sets the uri, pushes the device type byte, the 64-bit uid and the id array,
 * and then lets the base class produce the bytes. unmarshall reads the three fields back in the
 * same order once the base class has taken the buffer.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 客户端主动推送
 * 主动批量ack消息
 * Uri: 0x01910016
 */
public class PIMAckMsgs extends ProtoPacket {
    /**
     * 设备类型
     */
    private byte  deviceType;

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
        // The uri is set inside marshall, so each encode stamps 0x01910016 whatever uri the packet
        // held before.
        setUri(0x01910016);
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        deviceType = popByte();
        uid = popInt64();
        // Pops must follow the push order in marshall exactly (byte, uid, array); if either side
        // is reordered, every later field is read from the wrong offset.
        msgIds = popInt64Array();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMAckMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append('}');
        return sb.toString();
    }
}
