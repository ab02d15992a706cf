/*
 * Carries one message from fromUid to a single toUid, plus its target app id and svid, and
 * converts it to and from the packet body under URI 0xCA002F. marshall pushes eight fields in
 * declaration order and hands off to the base class for the bytes. unmarshall reverses the steps:
 * the base class loads buf, then the same eight fields are popped in the same order. This field
 * order is the wire format shared with whatever reads or writes this packet.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertOfflineReq extends ProtoPacket {
    private long msgid;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;

    @Override
    public byte[] marshall() {
        setUri(0xCA002F);
        pushInt64(msgid);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushBytes(message);
        pushInt64(cts);
        // toAppId and svid come after cts. unmarshall pops both of them every time, so a body
        // written without them would not line up with this reader.
        pushShort(toAppId);
        pushInt(svid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        msgid = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        toUid = popInt64();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertOfflineReq{");
        sb.append("toMsgId=").append(msgid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The getters return the stored values as they are. getMessage hands out the same array that
     * marshall pushes.
     */
    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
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

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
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
}
