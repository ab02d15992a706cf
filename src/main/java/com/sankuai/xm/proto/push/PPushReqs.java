/*
 * Group form of the push request. It has the same fields in the same order as the single-recipient
 * request, except that the one recipient uid becomes an array of uids and a toGuid value is added
 * last. marshall tags the uri and pushes all nine fields before ProtoPacket builds the bytes.
 * unmarshall parses through the base class and pops them in the same order. Only keeping the two
 * sequences aligned lets a receiver decode the body.
 */
package com.sankuai.xm.proto.push;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 群推送，传递由App和PushMsg组成的Packet
 */
public class PPushReqs extends ProtoPacket {
    private long fromUid;
    /**
     * getToUids and setToUids pass this array reference straight through with no copy. A caller
     * that changes the array after setting it alters what the next marshall sends.
     */
    private long[] toUids;
    private byte[] message;
    private long cts;
    private String pushJsonParams;
    private short toAppId;
    private long msgId;
    /**
     * Starts at -1, the same default as the single-recipient request.
     */
    private byte toDeviceTypes = -1;
    private long toGuid;

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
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

    public String getPushJsonParams() {
        return pushJsonParams;
    }

    public void setPushJsonParams(String pushJsonParams) {
        this.pushJsonParams = pushJsonParams;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public byte getToDeviceTypes() {
        return toDeviceTypes;
    }

    public void setToDeviceTypes(byte toDeviceTypes) {
        this.toDeviceTypes = toDeviceTypes;
    }

    public long getToGuid() {
        return toGuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }

    @Override
    public byte[] marshall() {
        this.setUri(0x12d0008);
        this.pushInt64(fromUid);
        // The recipient list goes second on the wire and is read back by popInt64Array at the same
        // position.
        this.pushInt64Array(toUids);
        this.pushBytes(message);
        this.pushInt64(cts);
        this.pushString16(pushJsonParams);
        this.pushShort(toAppId);
        this.pushInt64(msgId);
        this.pushByte(toDeviceTypes);
        // toGuid is the last field written, matching the last pop in unmarshall.
        this.pushInt64(toGuid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing first. Then the pops run: int64, int64 array, bytes, int64, string16,
        // short, int64, byte, int64.
        super.unmarshall(buf);

        fromUid = this.popInt64();
        toUids = this.popInt64Array();
        message = this.popBytes();
        cts = this.popInt64();
        pushJsonParams = this.popString16();
        toAppId = this.popShort();
        msgId = this.popInt64();
        toDeviceTypes = this.popByte();
        toGuid = this.popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPushReqs{");
        sb.append("fromUid=").append(fromUid);
        // Prints the uid list, or null if no recipients were set.
        sb.append(", toUids=").append(Arrays.toString(toUids));
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append(", toGuid=").append(toGuid);
        sb.append('}');
        return sb.toString();
    }
}
