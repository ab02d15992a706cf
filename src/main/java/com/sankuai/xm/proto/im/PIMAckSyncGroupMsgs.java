/*
 * Packs and unpacks a batch acknowledgement of synced group message ids under uri 0x0191001A.
 * marshall sets the uri and pushes the device type byte, the 64-bit uid and the id array, in that
 * order, before the base class builds the output. unmarshall gives the buffer to the base class,
 * then pops the fields in that same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 客户端主动推送
 * 主动批量ack同步群消息
 * Uri: 0x0191001A
 */
public class PIMAckSyncGroupMsgs extends ProtoPacket {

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
        setUri(0x0191001A);
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class gets the buffer before any pop, so the field reads start from the
        // position it leaves.
        super.unmarshall(buf);
        deviceType = popByte();
        uid = popInt64();
        msgIds = popInt64Array();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMAckSyncGroupMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        // Arrays.toString prints "null" for an unset msgIds, so logging a fresh packet does not
        // throw.
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append('}');
        return sb.toString();
    }
}
