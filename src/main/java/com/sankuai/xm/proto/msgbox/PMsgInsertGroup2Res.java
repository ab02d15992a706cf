/*
 * Response packet sent under URI_MSG_INSERT_GROUP2_RES that returns fromUid, msgId and cts.
 * marshall pushes the three int64 values in that order before base marshalling. unmarshall pops
 * them in the same order after base parsing, so that sequence is the whole layout of the body.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

public class PMsgInsertGroup2Res extends ProtoPacket {
    private long fromUid;
    private long msgId;
    private long cts;

    public long getFromUid() {
        return this.fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getMsgId() {
        return this.msgId;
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
        // Three fixed-width int64 values, so unlike the request this body has no length-prefixed
        // part.
        setUri(MsgboxUris.URI_MSG_INSERT_GROUP2_RES);
        pushInt64(fromUid);
        pushInt64(msgId);
        pushInt64(cts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base unmarshall must run before the three pops, which read the body that follows it.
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
