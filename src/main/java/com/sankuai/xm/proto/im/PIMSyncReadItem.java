/*
 * Describes one chat's read-sync entry as a packet with its own URI, URI_IM_SYNC_READ_ITEM. It
 * holds chatId, stamp, a type byte, a 16-bit peerAppId and sts, written and read in that order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMSyncReadItem extends ProtoPacket {
    private long chatId;
    private long stamp;
    private byte type;
    private short peerAppId;
    private long sts;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_SYNC_READ_ITEM);
        pushInt64(chatId);
        pushInt64(stamp);
        pushByte(type);
        // peerAppId is the only 16-bit field, pushed with pushShort and read with popShort. A
        // short holds -32768 to 32767, so a larger int cast to short before setPeerAppId wraps;
        // for example, 40000 becomes -25536.
        pushShort(peerAppId);
        pushInt64(sts);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // The pop order mirrors marshall: two 64-bit values, a byte, a short, then a 64-bit value.
        chatId = popInt64();
        stamp = popInt64();
        type = popByte();
        peerAppId = popShort();
        sts = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMSyncReadItem{");
        sb.append("chatId=").append(chatId);
        sb.append(", stamp=").append(stamp);
        sb.append(", type=").append(type);
        sb.append(", peerAppId=").append(peerAppId);
        sb.append(", sts=").append(sts);
        sb.append('}');
        return sb.toString();
    }
}
