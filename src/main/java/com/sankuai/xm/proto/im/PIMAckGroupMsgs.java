/*
 * Builds and reads a packet that acknowledges a batch of group message ids for one uid and device
 * type, under uri 0x01910015. marshall stamps the uri, pushes the device type byte, the 64-bit uid
 * and the id array in that order, then hands off to the base class for the final bytes. unmarshall
 * passes the buffer to the base class first, then pops the same three fields in the same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 客户端主动推送
 * 主动批量ack群消息
 * Uri: 0x01910015
 */
public class PIMAckGroupMsgs extends ProtoPacket {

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

    /**
     * Returns the same array reference that was given to setMsgIds, with no copy, so later edits
     * to it change what marshall writes.
     */
    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    @Override
    public byte[] marshall() {
        setUri(0x01910015);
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
        msgIds = popInt64Array();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMAckGroupMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append('}');
        return sb.toString();
    }
}
