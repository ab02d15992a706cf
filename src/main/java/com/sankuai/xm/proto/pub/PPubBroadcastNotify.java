/*
 * Notifies a user of a broadcast message, carrying the sender uid, the target app id, the message
 * id and a delta value. marshall sets the URI and writes the four fields as int64, short, int64
 * and int in declaration order. unmarshall pops them with matching widths in the same order after
 * the base class has the buffer, so a type change on one side must be made on the other too.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 给用户推送的广播消息
 */
public class PPubBroadcastNotify extends ProtoPacket {
    private long fromUid;        //发送方uid
    private short toAppId;       //接收方appId
    private long msgId;          //消息id
    private int delta;           //增量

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
        setUri(0x19a000f);
        pushInt64(fromUid);
        // toAppId is sent as a short, so app ids are limited to the range -32768..32767 on the
        // wire.
        pushShort(toAppId);
        pushInt64(msgId);
        pushInt(delta);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        fromUid = popInt64();
        toAppId = popShort();
        msgId = popInt64();
        delta = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubBroadcastNotify{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", delta=").append(delta);
        sb.append('}');
        return sb.toString();
    }
}
