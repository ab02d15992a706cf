/*
 * Reply packet with fromUid, msgId and cts, written under URI 0xCA0012. Its body is the same three
 * longs as PMsgInsertRes; only the URI differs.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

public class PMsgInsertWithoutListRes extends ProtoPacket {
    private long fromUid;
    private long msgId;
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
        setUri(0xCA0012);

        // The push order fromUid, msgId, cts is the wire format that unmarshall pops back.
        pushInt64(fromUid);
        pushInt64(msgId);
        pushInt64(cts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class reads buf first, then the three fields come off in the order they were
        // pushed.
        super.unmarshall(buf);
        fromUid = popInt64();
        msgId = popInt64();
        cts = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertWithoutListRes{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }
}
