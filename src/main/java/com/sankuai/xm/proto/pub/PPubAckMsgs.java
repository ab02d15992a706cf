/*
 * Carries a client's acknowledgement of received messages: a device type, a user id, an array of
 * message ids, a category byte and two client-side timestamps. marshall sets the packet URI,
 * pushes the six fields in a fixed order and then returns ProtoPacket.marshall's result.
 * unmarshall first hands the buffer to ProtoPacket.unmarshall and then pops the same six fields in
 * the same order. Any added or reordered field must therefore be changed in both methods together.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 消息确认协议
 */
public class PPubAckMsgs extends ProtoPacket {
    /*
     * 普通消息
     */
    public static final byte MSG_CATEGORY_NORMAL = 1;
    /*
     * 广播消息
     */
    public static final byte MSG_CATEGORY_BROADCAST = 2;
    private byte deviceType;        // 设备类型
    private long uid;               // 用户uid
    private long[] msgIds;          // 消息msgId list
    /**
     * Defaults to MSG_CATEGORY_NORMAL, so a packet built without calling setMsgCategory still
     * sends 1 in this slot.
     */
    private byte msgCategory = MSG_CATEGORY_NORMAL;  //消息种类
    private long timeReceived;		// 客户端收包时间
    private long timeAck;			// 客户端ACK发包时间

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

    /**
     * Stores the caller's array itself, not a copy, so later changes to it appear in the next
     * marshall.
     */
    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    public byte getMsgCategory() {
        return msgCategory;
    }

    public void setMsgCategory(byte msgCategory) {
        this.msgCategory = msgCategory;
    }

    public long getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(long timeReceived) {
        this.timeReceived = timeReceived;
    }

    public long getTimeAck() {
        return timeAck;
    }

    public void setTimeAck(long timeAck) {
        this.timeAck = timeAck;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a0007);
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        // The category sits after the id array and before the two timestamps, and unmarshall reads
        // it from that same position.
        pushByte(msgCategory);
        pushInt64(timeReceived);
        pushInt64(timeAck);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        deviceType = popByte();
        uid = popInt64();
        msgIds = popInt64Array();
        msgCategory = popByte();
        timeReceived = popInt64();
        timeAck = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubAckMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append(", msgCategory=").append(msgCategory);
        sb.append('}');
        return sb.toString();
    }
}
