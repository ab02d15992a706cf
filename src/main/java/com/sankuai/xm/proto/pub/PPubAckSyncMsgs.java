/*
 * Acknowledges a set of message ids for one user and device, using the same first four fields as
 * PPubAckMsgs but no timestamps and its own URI. marshall sets the URI and pushes the device type,
 * uid, id array and category in that order. unmarshall pops them in the same order after the base
 * class has consumed the buffer, so the two methods must change in step.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 多设备同步消息确认协议
 */
public class PPubAckSyncMsgs extends ProtoPacket {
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
     * Starts at MSG_CATEGORY_NORMAL (1); MSG_CATEGORY_BROADCAST (2) is the only other value
     * defined here.
     */
    private byte msgCategory = MSG_CATEGORY_NORMAL;  //消息种类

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
     * Keeps the given array reference, so getMsgIds hands back that same array.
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

    @Override
    public byte[] marshall() {
        setUri(0x19a0029);
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        pushByte(msgCategory);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        deviceType = popByte();
        uid = popInt64();
        msgIds = popInt64Array();
        msgCategory = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubAckSyncMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append(", msgCategory=").append(msgCategory);
        sb.append('}');
        return sb.toString();
    }
}
