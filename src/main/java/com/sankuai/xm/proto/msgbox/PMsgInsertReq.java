/*
 * Holds one message from fromUid to toUid, together with groupUid, toAppId and svid, and
 * serializes it under URI 0xCA0001. The getters and setters only store values, and nothing is
 * checked. When marshall runs, it pushes the nine fields in a fixed order, and the base class
 * returns the bytes. unmarshall undoes this: the base class reads buf, then the nine fields are
 * popped in that same order. Both methods and any peer must therefore change together.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertReq extends ProtoPacket {
    private long toMsgId;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    /**
     * groupUid and toUid are both pushed on every marshall. A caller that sets only one of them
     * still sends the other, as 0 if it was never set.
     */
    private long groupUid;
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;

    public long getToMsgId() {
        return toMsgId;
    }

    public void setToMsgId(long toMsgId) {
        this.toMsgId = toMsgId;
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

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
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
        setUri(0xCA0001);
        pushInt64(toMsgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushInt64(groupUid);
        // message is the one variable-length field in this body. It sits between groupUid and cts,
        // so cts, toAppId and svid are read from wherever popBytes leaves the read position.
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        toMsgId = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        toUid = popInt64();
        groupUid = popInt64();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertReq{");
        sb.append("toMsgId=").append(toMsgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", groupUid=").append(groupUid);
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append('}');
        return sb.toString();
    }
}
