/*
 * Holds the server's notice that a group message was delivered, under uri 0x01910022. The packet
 * carries the uuid, the server message id, a time value, the device type and the sender uid.
 * marshall sets the uri and pushes a pushString16 string, two 64-bit values, a byte and a final
 * 64-bit value, then calls the base class. unmarshall pops them in that same order after the base
 * class has read the buffer.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 代表服务器告知客户端群聊消息已送达
 * Uri: 0x01910022
 */
public class PIMReceiptGroupMsgRes extends ProtoPacket {

    /**
     * String msgUuid
     */
    private String msgUuid;

    /**
     * Uint64 msgId
     */
    private long msgId;

    /**
     * Uint64 cts
     */
    private long cts;

    /**
     * Uint8 deviceType 设备类型
     */
    private byte deviceType;

    /**
     * Uint64 fromUid 消息来源uid
     */
    private long fromUid;

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    @Override
    public byte[] marshall() {
        // The uri is set on every encode, so a decoded instance that is sent again is written as
        // 0x01910022.
        setUri(0x01910022);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        // deviceType sits between cts and fromUid, not at the end, so the byte offset of fromUid
        // depends on it being exactly one byte.
        pushByte(deviceType);
        pushInt64(fromUid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // The pops follow the push order in marshall; the uuid length decides where each later
        // field starts.
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMReceiptGroupMsgRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append('}');
        return sb.toString();
    }
}
