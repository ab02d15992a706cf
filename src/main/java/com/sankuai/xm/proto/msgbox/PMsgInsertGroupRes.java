/*
 * Reply packet holding three long values, fromUid, msgId and cts. It is written under URI 0xCA0004
 * and read back in the same order.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

public class PMsgInsertGroupRes extends ProtoPacket {
    private long fromUid;
    private long msgId;// 一个群聊消息，只有一个消息ID
    private long cts;

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    @Override
    public byte[] marshall() {
        setUri(0xCA0004);

        // The three longs are pushed in the order fromUid, msgId, cts. unmarshall pops them in the
        // same sequence, so this order is the wire format.
        pushInt64(fromUid);
        pushInt64(msgId);
        pushInt64(cts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class reads buf first; only after that are the three fields popped.
        super.unmarshall(buf);
        fromUid = popInt64();
        msgId = popInt64();
        cts = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertGroupRes{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }
}
