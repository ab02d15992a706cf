/*
 * Decodes a short broadcast notice. After the UriHeader part is parsed, it reads the sender uid,
 * the target app id, the message sequence number and delta, in that order. Getters expose the
 * first three fields, while delta is shown only by toString.
 */
package com.sankuai.xm.base.proto;

import com.sankuai.xm.base.proto.protobase.UriHeader;

/**
 * Notify广播消息
 */

public class PPubBroadcastNotify extends UriHeader {
    static {
        com.meituan.android.paladin.b.a("6f7048f4f75c73fd4a7ba0f8bc264733");
    }

    private long fromUid; // 广播消息发送者
    private short toAppId;  // 接收应用ID
    private long msgId;  // 消息序号
    private int delta;

    public long getFromUid() {
        return fromUid;
    }

    public short getToAppId() {
        return toAppId;
    }

    public long getMsgId() {
        return msgId;
    }

    @Override
    public void parse(byte[] content) {
        // The fields must be read in this exact order and widths, long, short, long and then int.
        // Otherwise each value would land in the wrong field.
        super.parse(content);
        fromUid = readLong();
        toAppId = readShort();
        msgId = readLong();
        delta = readInt();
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
