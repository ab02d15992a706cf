/*
 * Holds the response to a one-to-one send and converts it to and from bytes. marshall sets
 * URI_IM_SEND_MSG_RES, pushes msgUuid, msgId, cts, rescode and deviceType, then returns what
 * super.marshall produces. unmarshall reads the same fields back after super.unmarshall. The push
 * and pop sequences define the wire format and must stay identical.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMSendMsgRes extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long cts;
    private int rescode;
    private byte deviceType;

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

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_SEND_MSG_RES);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushInt(rescode);
        pushByte(deviceType);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // Five pops mirror the five pushes: a string, two 64-bit values, a 32-bit rescode, then
        // one byte.
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        rescode = popInt();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMSendMsgRes{");
        // A null msgUuid appears as 'null' inside the quotes, because StringBuilder.append writes
        // a null String as the text null.
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", rescode=").append(rescode);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
