/*
 * Describes one sync-read entry with the widest field set of the three item types: chat id, stamp,
 * type, peer uid, peer app id, sts and channel. These move to and from bytes through UriHeader's
 * write and read helpers. Setters fill the object before serialize, and parse overwrites every
 * field from received data.
 */
package com.sankuai.xm.base.proto.syncread;

import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PpubSyncReadItem extends UriHeader {
    private long chatId;
    /**
     * stamp has neither a setter nor a getter and is assigned only in parse. An object built with
     * setters alone therefore sends stamp as 0.
     */
    private long stamp;
    private byte type;
    private long peerUid;
    private short peerAppId;
    private long sts;
    private short channel;

    static {
        com.meituan.android.paladin.b.a("0ec68901bf7a88ad1eb4469e71a4461e");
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

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] serialize() {
        // peerUid sits between type and peerAppId here, unlike in PimSyncReadItem, so the two
        // layouts are not interchangeable. parse mirrors this seven-field order.
        writeLong(chatId);
        writeLong(stamp);
        writeByte(type);
        writeLong(peerUid);
        writeShort(peerAppId);
        writeLong(sts);
        writeShort(channel);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        chatId = readLong();
        stamp = readLong();
        type = readByte();
        peerUid = readLong();
        peerAppId = readShort();
        sts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        return "PPubSyncReadItem{" +
                "chatId=" + chatId +
                ", stamp=" + stamp +
                ", type=" + type +
                ", peerUid=" + peerUid +
                ", peerAppId=" + peerAppId +
                ", sts=" + sts +
                ", channel=" + channel +
                '}';
    }
}
