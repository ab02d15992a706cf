/*
 * Carries a push message addressed by app id, with its sender, a timestamp, a message id and a
 * delta value. marshall tags the uri and pushes the six fields onto the ProtoPacket body in a
 * fixed order, then lets the base class build the bytes. unmarshall has the base class parse the
 * buffer and then pops the same fields in the same order and widths. Reordering or retyping a
 * field on only one side shifts every later read.
 */
package com.sankuai.xm.proto.push;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 传递由App和PushMsg组成的Packet
 */
public class PPushBroadcast extends ProtoPacket {
    private long fromUid;
    private short toAppId;
    private byte[] message;
    private long cts;
    private long msgId;
    private int delta;

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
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

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    @Override
    public byte[] marshall() {
        // The uri is set inside marshall, so each marshall call tags the packet with it.
        this.setUri(0x12d0007);
        this.pushInt64(fromUid);
        this.pushShort(toAppId);
        this.pushBytes(message);
        this.pushInt64(cts);
        this.pushInt64(msgId);
        this.pushInt(delta);
        // The base class is called only after every field is pushed, so the returned bytes include
        // the whole body.
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing runs first. The pops below must mirror marshall exactly: int64, short,
        // bytes, int64, int64, int.
        super.unmarshall(buf);

        fromUid = this.popInt64();
        toAppId = this.popShort();
        message = this.popBytes();
        cts = this.popInt64();
        msgId = this.popInt64();
        delta = this.popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPushBroadcast{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", toAppId=").append(toAppId);
        // Arrays.toString lists the bytes in decimal, or prints null when no message was set.
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", msgId=").append(msgId);
        sb.append(", delta=").append(delta);
        sb.append('}');
        return sb.toString();
    }
}
