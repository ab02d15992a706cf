/*
 * Holds a recall of a message between two users in private fields with getters and setters.
 * marshall sets the recall URI and pushes the fields. Either unmarshall overload lets the base
 * class read the packet and then fills the fields through read. The wire layout is deviceType,
 * msgUuid, msgId, fromUid, toUid, toAppId, fromName, cts, extension, and read must pop in that
 * same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Recall of a message between two users: which message (uuid and server id), who sent it to whom, and when.
 */
public class PIMCancelMsg extends ProtoPacket {
    private byte deviceType;
    private String msgUuid;
    private long msgId;
    private long fromUid;
    private long toUid;
    private short toAppId;
    private String fromName;
    private long cts;
    private String extension;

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

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public byte[] marshall() {
        // The URI is set before any field is pushed, and super.marshall runs after the last one
        // and returns the packet's bytes.
        setUri(ProtoIMIds.URI_IM_CANCEL_MSG);
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushInt64(toUid);
        // toAppId is the only 16-bit field, placed between toUid and fromName; read pops it at the
        // same position.
        pushShort(toAppId);
        pushString16(fromName);
        pushInt64(cts);
        pushString16(extension);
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
     * Mirrors marshall field for field. Any change to the order or types here must be made there
     * too, or every field after the change is read from the wrong position.
     */
    private void read() {
        deviceType = popByte();
        msgUuid = popString16();
        msgId = popInt64();
        fromUid = popInt64();
        toUid = popInt64();
        toAppId = popShort();
        fromName = popString16();
        cts = popInt64();
        extension = popString16();
    }
}
