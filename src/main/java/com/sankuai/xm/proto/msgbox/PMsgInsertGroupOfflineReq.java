/*
 * Carries one message to be stored for a list of recipients in group gid, and converts it to and
 * from the packet's binary body. marshall stamps the URI 0xCA002E, pushes the eight fields in a
 * fixed order and returns the bytes the base class builds. unmarshall lets the base class read the
 * buffer, then pops the same fields in the same order. Both methods and any peer that reads this
 * packet must agree field by field, so adding, removing or reordering a field has to happen in
 * both places at once.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertGroupOfflineReq extends ProtoPacket {
    private long msgid;
    private byte deviceType;
    /**
     * Recipient ids, pushed as one array right after deviceType. setToUids stores the caller's
     * array reference as given, so later changes to that array show up in the next marshall.
     */
    private long[] toUids;
    private long gid;
    private long cts;
    private short toAppId;
    private int svid;
    private byte[] message;

    @Override
    public byte[] marshall() {
        // setUri runs on every marshall call, so a packet filled by unmarshall and then sent again
        // still carries this URI.
        setUri(0xCA002E);
        pushInt64(msgid);
        pushByte(deviceType);
        pushInt64Array(toUids);
        pushInt64(gid);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        pushBytes(message);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        msgid = popInt64();
        deviceType = popByte();
        toUids = popInt64Array();
        gid = popInt64();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
        message = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertGroupOfflineReq{");
        sb.append("msgid=").append(msgid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", toUids=").append(Arrays.toString(toUids)).append('\'');
        sb.append(", gid=").append(gid);
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append(", message=").append(Arrays.toString(message));
        sb.append('}');
        return sb.toString();
    }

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

    public long[] getToUids() {
        return toUids;
    }

    public void setToUids(long[] toUids) {
        this.toUids = toUids;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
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

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }
}
