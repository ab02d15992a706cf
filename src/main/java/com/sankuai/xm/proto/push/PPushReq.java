/*
 * Wire form of a push request to one recipient uid. It holds the sender uid, the message bytes, a
 * timestamp, a JSON parameter string, the target app id, a message id and a device-type byte.
 * marshall tags the uri and pushes these eight fields in order before ProtoPacket.marshall
 * assembles the bytes. unmarshall parses through the base class and pops them back in the
 * identical order. The two sequences form the wire contract and must change together.
 */
package com.sankuai.xm.proto.push;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 传递由App和PushMsg组成的Packet
 */
public class PPushReq extends ProtoPacket {
    private long fromUid;
    private long toUid;
    private byte[] message;
    private long cts;
    private String pushJsonParams;
    private short toAppId;
    private long msgId;
    /**
     * Starts at -1, so a request built without calling setToDeviceTypes still carries -1 in this
     * field.
     */
    private byte toDeviceTypes = -1;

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

    @Override
    public byte[] marshall() {
        this.setUri(0x12d0001);
        this.pushInt64(fromUid);
        this.pushInt64(toUid);
        this.pushBytes(message);
        this.pushInt64(cts);
        // Written with the String16 variant. unmarshall must read it at the same position with
        // popString16, or every later field misaligns.
        this.pushString16(pushJsonParams);
        this.pushShort(toAppId);
        this.pushInt64(msgId);
        this.pushByte(toDeviceTypes);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Pops mirror marshall: int64, int64, bytes, int64, string16, short, int64, byte.
        super.unmarshall(buf);

        fromUid = this.popInt64();
        toUid = this.popInt64();
        message = this.popBytes();
        cts = this.popInt64();
        pushJsonParams = this.popString16();
        toAppId = this.popShort();
        msgId = this.popInt64();
        toDeviceTypes = this.popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPushReq{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        // The value is wrapped in single quotes. A null string prints as 'null'.
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append('}');
        return sb.toString();
    }
}
