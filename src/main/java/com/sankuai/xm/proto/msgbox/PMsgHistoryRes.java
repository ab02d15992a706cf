/*
 * Response packet sent under URI_MSG_HISTORY_RES with a uid, a batch of messages each kept as an
 * opaque byte array, and next, rescode and requestId values. marshall writes uid, msgs, next,
 * rescode and requestId in that order. unmarshall reads them back in the same order after base
 * parsing. Only this pairing fixes the layout, so a new field has to be added at the same position
 * in both methods.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgHistoryRes extends ProtoPacket {
    private long uid;
    /**
     * Each element is one message's bytes; this class never looks inside them.
     */
    private byte[][] msgs;
    private int next;
    private int rescode;
    private long requestId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte[][] getMsgs() {
        return msgs;
    }

    public void setMsgs(byte[][] msgs) {
        this.msgs = msgs;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public byte[] marshall() {
        setUri(MsgboxUris.URI_MSG_HISTORY_RES);
        // append my properties
        pushInt64(this.uid);
        // pushBytesArray writes the whole two-level array as one field, between uid and next.
        pushBytesArray(this.msgs);
        pushInt(this.next);
        pushInt(this.rescode);
        pushInt64(requestId);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // get my properties
        uid = popInt64();
        // popBytesArray rebuilds the message batch at the same position where marshall wrote it.
        msgs = popBytesArray();
        next = popInt();
        rescode = popInt();
        requestId = popInt64();
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgHistoryRes{");
        sb.append("uid=").append(uid);
        // On this two-level array, Arrays.toString shows one identity string per message rather
        // than the message bytes.
        sb.append(", msgs=").append(Arrays.toString(msgs));
        sb.append(", next=").append(next);
        sb.append(", rescode=").append(rescode);
        sb.append(", requestId=").append(requestId);
        sb.append('}');
        return sb.toString();
    }

}
