/*
 * Holds fromUid, an array of msgIds, cts and seq as a packet. marshall sets its URI and pushes the
 * fields in that order, and unmarshall pops them in the same order after the base has read the
 * buffer.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubMsgInsertBatchRes extends ProtoPacket {
    private long fromUid;//表示此消息是谁发的；
    /**
     * The setter keeps the caller's array, so later edits to it show up in the next marshall.
     */
    private long[] msgIds;
    private long cts;
    private int seq;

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

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public byte[] marshall() {
        setUri(13238294);
        // This order must match unmarshall: three scalars around one array, with seq last. Moving
        // any field in one method alone misreads everything after it.
        pushInt64(fromUid);
        pushInt64Array(msgIds);
        pushInt64(cts);
        pushInt(seq);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        fromUid = popInt64();
        msgIds = popInt64Array();
        cts = popInt64();
        seq = popInt();
    }

    @Override
    public String toString() {
        // msgIds goes through Arrays.toString, which prints "null" when the array was never set.
        final StringBuilder sb = new StringBuilder("PPubMsgInsertBatchRes{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append(", cts=").append(cts);
        sb.append(", seq=").append(seq);
        sb.append('}');
        return sb.toString();
    }
}
