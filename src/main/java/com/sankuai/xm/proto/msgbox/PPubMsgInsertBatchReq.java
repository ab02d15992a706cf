/*
 * Carries one message body meant for several inboxes at once. toUids and msgIds are long arrays
 * pushed one after the other, followed by the shared message bytes, cts, toAppId, svid and seq.
 * marshall sets the URI and pushes in that order; unmarshall pops in the same order once the base
 * holds the buffer. This class does not compare the lengths of the two arrays.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubMsgInsertBatchReq extends ProtoPacket {
    private byte deviceType;
    private long fromUid;//表示此消息是谁发的；
    //收件箱
    private long[] toUids;
    /**
     * A separate array from toUids; nothing in this class ties its length to that of toUids.
     */
    private long[] msgIds;
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;
    /**
     * seq is pushed last here and is also the last field of PPubMsgInsertBatchRes.
     */
    private int seq;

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

    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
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

    public long[] getToUids() {
        return toUids;
    }

    public void setToUids(long[] toUids) {
        this.toUids = toUids;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public byte[] marshall() {
        // The URI is set on each marshall, so a decoded packet re-encodes with this class's value.
        setUri(13238293);
        pushByte(deviceType);
        pushInt64(fromUid);
        // The arrays go through pushInt64Array and come back through popInt64Array at the same
        // positions, so toUids must stay ahead of msgIds in both methods.
        pushInt64Array(toUids);
        pushInt64Array(msgIds);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        pushInt(seq);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base takes the buffer before any pop, because the pops read from it.
        super.unmarshall(buf);
        deviceType = popByte();
        fromUid = popInt64();
        toUids = popInt64Array();
        msgIds = popInt64Array();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
        seq = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubMsgInsertBatchReq{");
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        // For unset arrays, Arrays.toString prints "null" instead of failing.
        sb.append(", toUids=").append(Arrays.toString(toUids));
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append(", seq=").append(seq);
        sb.append('}');
        return sb.toString();
    }
}
