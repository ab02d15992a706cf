/*
 * Carries one group chat message as a packet with a fixed layout. Callers fill the private fields
 * through setters, and marshall sets the group-message URI and pushes all fourteen fields in
 * declaration order. Each unmarshall overload has the base class parse the input before read pops
 * the same fields in the same order. The body travels as raw bytes in message, which this class
 * never parses or checks, so encoding and decoding it is left to the caller.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * A message to a group: sender, group and its name, type, time, the body packet (message), how often
 * it was resent, and the sequence number the server gave it.
 */
public class PIMSendGroupMsg extends ProtoPacket {
    private byte deviceType;
    private String msgUuid;
    private long fromUid;
    private long toGuid;
    private String fromName;
    private String groupName;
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
    private long seqId;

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

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_SEND_GROUP_MSG);
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(fromUid);
        pushInt64(toGuid);
        pushString16(fromName);
        pushString16(groupName);
        pushInt(type);
        pushInt64(cts);
        pushInt64(msgId);
        pushByte(direction);
        pushByte(retries);
        pushString16(extension);
        // A missing body is sent as a zero-length array, so marshall still works when setMessage
        // was never called.
        pushBytes32(message == null ? new byte[0] : message);
        pushInt64(seqId);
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
     * Each pop must match the width and position of its push in marshall: byte, string, two longs,
     * two strings, int, two longs, two bytes, string, byte block, long.
     */
    private void read() {
        deviceType = popByte();
        msgUuid = popString16();
        fromUid = popInt64();
        toGuid = popInt64();
        fromName = popString16();
        groupName = popString16();
        type = popInt();
        cts = popInt64();
        msgId = popInt64();
        direction = popByte();
        retries = popByte();
        extension = popString16();
        message = popBytes32();
        // seqId is the last field and comes after the variable-length body.
        seqId = popInt64();
    }
}
