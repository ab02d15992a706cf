/*
 * Packs one message body with its msgId, deviceType, sender uid, cts, toAppId and svid into a
 * packet. Unlike the insert requests, it has no receiver uid and no isU2S flag. marshall sets the
 * URI and pushes the seven fields, and unmarshall pops them in the same order once the base has
 * taken the buffer.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubMsgBodyReq extends ProtoPacket {
    private long msgId;
    private byte deviceType;
    private long fromUid;
    /**
     * The setter keeps the caller's array and the getter hands it back unchanged. It travels
     * through pushBytes and returns through popBytes at the same position.
     */
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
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

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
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

    public int getSvid() {
        return svid;
    }

    public void setSvid(int svid) {
        this.svid = svid;
    }

    @Override
    public byte[] marshall() {
        // Setting the URI here tags every encoding with this class's value, which is distinct from
        // the other seven packet classes.
        setUri(13238295);
        // unmarshall pops in this same order: msgId, deviceType, fromUid, message, cts, toAppId,
        // svid. Both methods must change together.
        pushInt64(msgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The pops below read from the buffer the base has just taken, so this call has to come
        // first.
        super.unmarshall(buf);
        msgId = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubMsgBodyReq{");
        sb.append("msgId=").append(msgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        // Prints "null" when message was never set.
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append('}');
        return sb.toString();
    }
}
