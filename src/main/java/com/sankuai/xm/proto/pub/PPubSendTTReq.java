/*
 * Carries an opaque pass-through payload that PubMgr neither stores nor interprets. marshall
 * stamps 0x19a0009 and pushes eight fields with the payload last, and read pops them in the same
 * order after the header. PubMgr.onSendTTReq takes the same fields and hands them straight to the
 * SDK listener.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * A pass-through payload between a user and a public account.
 */
public class PPubSendTTReq extends ProtoPacket {
    private long msgId;
    private long fromUid;
    private long toUid;
    private long cts;
    private short toAppId;
    private String msgUuid;
    private byte retries;
    private byte[] message;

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

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public byte getRetries() {
        return retries;
    }

    public void setRetries(byte retries) {
        this.retries = retries;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a0009);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushInt64(cts);
        pushShort(toAppId);
        pushString16(msgUuid);
        pushByte(retries);
        // A null payload goes out as an empty array.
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
     * Uses marshall's order; msgId comes before the uids here, unlike PPubSendMsgReq, so the two
     * layouts cannot share a reader.
     */
    private void read() {
        msgId = popInt64();
        fromUid = popInt64();
        toUid = popInt64();
        cts = popInt64();
        toAppId = popShort();
        msgUuid = popString16();
        retries = popByte();
        message = popBytes32();
    }
}
