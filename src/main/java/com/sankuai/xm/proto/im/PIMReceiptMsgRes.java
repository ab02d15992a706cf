/*
 * Carries a receipt-message response as a binary packet: the setters fill five fields, marshall
 * tags the packet with URI_IM_RECEIPT_MSG_RES and writes the fields through ProtoPacket's push
 * methods, and unmarshall reads them back with the matching pop methods. The field order in
 * marshall and unmarshall is the wire layout, so both must change together.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMReceiptMsgRes extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long cts;
    private byte deviceType;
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
        // The URI is set before any field is pushed, and the fields are pushed before
        // super.marshall produces the returned bytes.
        setUri(ProtoIMIds.URI_IM_RECEIPT_MSG_RES);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);
        pushInt64(fromUid);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class reads its part of buf first. The pops below then take fields in exactly
        // the order marshall pushed them: a string, two 64-bit values, one byte and one 64-bit
        // value.
        super.unmarshall(buf);

        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMReceiptMsgRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append('}');
        return sb.toString();
    }
}
