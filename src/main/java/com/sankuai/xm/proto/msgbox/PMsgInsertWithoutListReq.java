/*
 * Carries one message from fromUid to toUid with groupUid, toAppId and svid, and converts it to
 * and from the packet body under URI 0xCA0011. Its fields and their order match PMsgInsertReq
 * exactly; only the URI set in marshall differs between the two. marshall pushes the nine fields
 * and returns the bytes the base class builds. unmarshall has the base class load buf, then pops
 * the same nine fields in the same order.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertWithoutListReq extends ProtoPacket {
    private long toMsgId;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    private long groupUid;
    /**
     * Stored by reference: setMessage keeps the caller's array and getMessage returns it. Edits
     * made through either side therefore change what the next marshall sends.
     */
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
        setUri(0xCA0011);
        pushInt64(toMsgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushInt64(groupUid);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class reads buf before any pop. Then toMsgId through svid are taken in push
        // order, and any mismatch would shift every field after it.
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
        final StringBuilder sb = new StringBuilder("PMsgInsertWithoutListReq{");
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
