/*
 * Carries one message between a public account's agent and a user as a packet with a fixed layout.
 * Callers fill the private fields through setters, and marshall sets the URI and pushes all
 * thirteen fields in declaration order. Each unmarshall overload has the base class parse the
 * input before read pops them in that order. Unlike PIMSendMsg it has no seqId and puts fromName
 * right after senderUid, so the raw body bytes in message, which this class never parses, form the
 * last field.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * A message between a public account's service agent and a user: sender, account, receiver, type, time and the body packet.
 */
public class PPubSendMsgKFReq extends ProtoPacket {
    private byte deviceType;
    private String msgUuid;
    private long senderUid;
    private String fromName;
    private long pubUid;
    private long receiverUid;
    private int type;
    private long cts;
    private long msgId;
    private byte direction;
    /**
     * A signed byte, so it holds counts only up to 127, and adding 1 to 127 gives -128.
     */
    private byte retries;
    private String extension;
    /**
     * Stored and returned as the very array the caller passed, with no copy, so changing that
     * array later changes what marshall sends.
     */
    private byte[] message;

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public long getPubUid() {
        return pubUid;
    }

    public void setPubUid(long pubUid) {
        this.pubUid = pubUid;
    }

    public long getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(long receiverUid) {
        this.receiverUid = receiverUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public byte getRetries() {
        return retries;
    }

    public void setRetries(byte retries) {
        this.retries = retries;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a0011);
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(senderUid);
        pushString16(fromName);
        pushInt64(pubUid);
        pushInt64(receiverUid);
        pushInt(type);
        pushInt64(cts);
        pushInt64(msgId);
        pushByte(direction);
        pushByte(retries);
        pushString16(extension);
        // A missing body is sent as a zero-length array, so marshall still works when setMessage
        // was never called.
        pushBytes32(message == null ? new byte[0] : message);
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

    /**
     * Widths must match marshall one for one: byte, string, long, string, two longs, int, two
     * longs, two bytes, string, byte block.
     */
    private void read() {
        deviceType = popByte();
        msgUuid = popString16();
        senderUid = popInt64();
        fromName = popString16();
        pubUid = popInt64();
        receiverUid = popInt64();
        type = popInt();
        cts = popInt64();
        msgId = popInt64();
        direction = popByte();
        retries = popByte();
        extension = popString16();
        message = popBytes32();
    }
}
