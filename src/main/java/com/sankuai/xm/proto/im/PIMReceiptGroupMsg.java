/*
 * Builds the client's notice that a group message was delivered, under uri 0x01910020, and parses
 * it back. The packet holds the message uuid, the sender uid, the group id, the receiver uid, the
 * server message id, a time value and the device type. marshall sets the uri and pushes the uuid
 * with pushString16, then five 64-bit values in field order, then the device type byte, before
 * calling the base class. unmarshall lets the base class read the buffer and then pops in the same
 * sequence.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 客户端告知群聊消息已送达
 * Uri: 0x01910020
 */
public class PIMReceiptGroupMsg extends ProtoPacket {

    /**
     * 消息UUID
     */
    private String msgUuid;

    /**
     * Uint64 fromUid
     */
    private long fromUid;

    /**
     * Uint64 toGuid
     */
    private long toGuid;

    /**
     * Uint64 toUid
     */
    private long toUid;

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

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToGuid() {
        return toGuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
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

    @Override
    public byte[] marshall() {
        // Each marshall sets the uri before any push, so the header always names 0x01910020 for
        // this body.
        setUri(0x01910020);
        pushString16(msgUuid);
        pushInt64(fromUid);
        pushInt64(toGuid);
        pushInt64(toUid);
        pushInt64(msgId);
        // The five 64-bit values go out as fromUid, toGuid, toUid, msgId, cts; swapping two of
        // them keeps the length valid but silently exchanges the values on the other side.
        pushInt64(cts);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class reads the buffer before the pops; the order below must match marshall
        // exactly.
        super.unmarshall(buf);
        msgUuid = popString16();
        fromUid = popInt64();
        toGuid = popInt64();
        toUid = popInt64();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        // The output is labelled PIMSendGIMReceiptMsg rather than with the class name, so logs
        // show that label for these packets.
        final StringBuilder sb = new StringBuilder("PIMSendGIMReceiptMsg{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toGuid=").append(toGuid);
        sb.append(", toUid=").append(toUid);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
