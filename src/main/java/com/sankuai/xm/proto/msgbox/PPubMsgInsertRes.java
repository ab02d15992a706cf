/*
 * Holds fromUid, msgId and cts as a packet. marshall sets its URI and pushes them in that order,
 * and unmarshall pops them in the same order after the base has read the buffer.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

public class PPubMsgInsertRes extends ProtoPacket {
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
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubMsgInsertRes{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public byte[] marshall() {
        setUri(13238292);
        // The push order here and the pop order in unmarshall must match. Where toString sits
        // among the methods has no effect on the layout.
        pushInt64(fromUid);
        pushInt64(msgId);
        pushInt64(cts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        fromUid = popInt64();
        msgId = popInt64();
        cts = popInt64();
    }
}
