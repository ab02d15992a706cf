/*
 * Describes one sync-read entry that names a peer user instead of a stamp and type. The chat id,
 * peer uid, peer app id, sts and channel travel as a UriHeader message, written by serialize and
 * read back by parse in one shared order.
 */
package com.sankuai.xm.base.proto.syncread;

import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PkfSyncReadItem extends UriHeader {
    private long chatId;
    private long peerUid;
    private short peerAppId;
    private long sts;
    private short channel;

    static {
        com.meituan.android.paladin.b.a("7d55924d673718348e5b06f040be7bf4");
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] serialize() {
        // The body is chatId, peerUid, peerAppId, sts, channel, and then super.serialize()
        // produces the bytes. parse must read the same five fields in this order.
        writeLong(chatId);
        writeLong(peerUid);
        writeShort(peerAppId);
        writeLong(sts);
        writeShort(channel);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        // UriHeader consumes data before any body field is read.
        super.parse(data);
        chatId = readLong();
        peerUid = readLong();
        peerAppId = readShort();
        sts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        // toString lists sts before peerUid, which differs from the wire order.
        return "PKFSyncReadItem{" +
                "chatId=" + chatId +
                ", sts=" + sts +
                ", peerUid=" + peerUid +
                ", peerAppId=" + peerAppId +
                ", channel=" + channel +
                '}';
    }
}
