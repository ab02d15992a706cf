package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * A page of the user's chat list from the message box: each chat's latest message as its send
 * packet (chats), where the next page starts (next, 0 at the end), the result and the request.
 */
public class PMsgChatListRes extends ProtoPacket {
    private long uid;
    private byte[][] chats;
    private int next;
    private int rescode;
    private long requestId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte[][] getChats() {
        return chats;
    }

    public void setChats(byte[][] chats) {
        this.chats = chats;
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

    @Override
    public byte[] marshall() {
        setUri(MsgboxUris.URI_MSG_CHATLIST_RES);
        pushInt64(uid);
        pushBytesArray(chats);
        pushInt(next);
        pushInt(rescode);
        pushInt64(requestId);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        chats = popBytesArray();
        next = popInt();
        rescode = popInt();
        requestId = popInt64();
    }
}
