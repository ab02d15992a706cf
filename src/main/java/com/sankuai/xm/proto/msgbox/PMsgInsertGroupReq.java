/*
 * Describes a group message from fromUid to toGroupUid, with the recipient ids in toUids, and
 * encodes it into and decodes it from the packet body. marshall sets URI 0xCA0003, pushes seven
 * fields and returns the bytes the base class builds. unmarshall has the base class read the
 * buffer, then pops the same seven fields in the same order. Unlike the single-target requests,
 * this packet carries two id arrays and has no toAppId or svid.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertGroupReq extends ProtoPacket {

    /**
     * Pushed as a whole array. The shown code does not compare its length with toUids, so any
     * pairing between the two arrays is up to the caller.
     */
    private long[] toMsgIds;
    private byte deviceType;
    private long fromUid;
    private long toGroupUid;
    private long[] toUids;
    private byte[] message;
    private long cts;

    public long[] getToMsgIds() {
        return toMsgIds;
    }

    public void setToMsgIds(long[] toMsgIds) {
        this.toMsgIds = toMsgIds;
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

    public long getToGroupUid() {
        return toGroupUid;
    }

    public void setToGroupUid(long toGroupUid) {
        this.toGroupUid = toGroupUid;
    }

    public long[] getToUids() {
        return toUids;
    }

    public void setToUids(long[] toUids) {
        this.toUids = toUids;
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

    @Override
    public byte[] marshall() {
        setUri(0xCA0003);
        pushInt64Array(toMsgIds);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toGroupUid);
        pushInt64Array(toUids);
        pushBytes(message);
        pushInt64(cts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The pops mirror the pushes in marshall one for one, toMsgIds first and cts last. Reading
        // them in any other order would shift every later field onto the wrong bytes.
        super.unmarshall(buf);
        toMsgIds = popInt64Array();
        deviceType = popByte();
        fromUid = popInt64();
        toGroupUid = popInt64();
        toUids = popInt64Array();
        message = popBytes();
        cts = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertGroupReq{");
        sb.append("toMsgIds=").append(Arrays.toString(toMsgIds));
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toGroupUid=").append(toGroupUid);
        sb.append(", toUids=").append(Arrays.toString(toUids));
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }
}
