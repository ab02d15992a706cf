/*
 * Holds one read-sync entry with chat id, peer uid, peer app id, sts and channel, each with a
 * getter and setter. serialize and parse both use the order chatId, peerUid, peerAppId, sts,
 * channel. That is not the declaration order, so a new field must be placed at the same position
 * in both methods.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PkfSyncReadItem extends UriHeader {
    static {
        PaladinResources.register("91e9915c6b997cdbeddcb98626b32162");
    }

    private long chatId;
    private long peerUid;
    private long sts;
    private short peerAppId;
    private short channel;

    @Override
    public byte[] serialize() {
        writeLong(chatId);
        writeLong(peerUid);
        // peerAppId goes on the wire before sts, even though it is declared after it.
        writeShort(peerAppId);
        writeLong(sts);
        writeShort(channel);
        // The body is written first; the base serialize then supplies the returned bytes.
        return super.serialize();
    }

    @Override
    public void parse(byte[] buffer) {
        // After the base parse, the reads repeat the serialize order one for one.
        super.parse(buffer);

        chatId = readLong();
        peerUid = readLong();
        peerAppId = readShort();
        sts = readLong();
        channel = readShort();
    }

    @Override
    public String toString() {
        // This text lists sts before peerUid, which is not the wire order, so it cannot be used to
        // read off the layout.
        return "PKFSyncReadItem{" +
                "chatId=" + chatId +
                ", sts=" + sts +
                ", peerUid=" + peerUid +
                ", peerAppId=" + peerAppId +
                ", channel=" + channel +
                '}';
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
}
