/*
 * Decodes a chat-list response. After the UriHeader part is parsed, it reads uid, an array of raw
 * chat byte arrays, next, rescode and requestId in that fixed order. Only chats has a getter. The
 * other fields are visible only through toString.
 */
package com.sankuai.xm.base.proto;

import com.sankuai.xm.base.proto.protobase.UriHeader;

import java.util.Arrays;

public class PMsgChatListRes extends UriHeader {
    static {
        com.meituan.android.paladin.b.a("479558f42ad5121667e6e7f9e719f8e0");
    }

    private long uid;
    private byte[][] chats;
    private int next;
    private int rescode;
    private long requestId;

    public byte[][] getChats() {
        return chats;
    }

    @Override
    public void parse(byte[] content) {
        // The header must be consumed first. Each later read takes the next bytes in sequence, so
        // reordering any read shifts every field after it.
        super.parse(content);
        uid = readLong();
        chats = readBytesArray();
        next = readInt();
        rescode = readInt();
        requestId = readLong();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgChatListRes{");
        sb.append("uid=").append(uid);
        sb.append(", chats=").append(Arrays.toString(chats));
        sb.append(", next=").append(next);
        sb.append(", rescode=").append(rescode);
        sb.append(", requestId=").append(requestId);
        sb.append('}');
        return sb.toString();
    }
}
