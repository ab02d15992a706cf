/*
 * Describes one sync-read entry as a UriHeader message with a chat id, stamp, type byte, peer app
 * id, sts and channel. Setters fill it, serialize writes the six fields and parse restores them.
 * Unlike PkfSyncReadItem it carries stamp and type, and unlike PpubSyncReadItem it has no peerUid.
 */
package com.sankuai.xm.base.proto.syncread;

import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PimSyncReadItem extends UriHeader {
    private long chatId;
    /**
     * stamp has only a setter, so its value leaves the object only through serialize and toString.
     */
    private long stamp;
    private byte type;
    private short peerAppId;
    private long sts;
    private short channel;

    static {
        com.meituan.android.paladin.b.a("4e69be1de8f42065dc07c8902b0b128e");
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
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

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] serialize() {
        // The write order is chatId, stamp, type, peerAppId, sts, channel. parse reads the same
        // sequence with the same widths, so any change here must be mirrored there.
        writeLong(chatId);
        writeLong(stamp);
        writeByte(type);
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
        peerAppId = readShort();
        sts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        return "PIMSyncReadItem{" +
                "chatId=" + chatId +
                ", stamp=" + stamp +
                ", type=" + type +
                ", peerAppId=" + peerAppId +
                ", sts=" + sts +
                ", channel=" + channel +
                '}';
    }

}
