/*
 * Per-chat read entry for the pub sync: chat id, type byte, peer uid, peer appId, channel and sts.
 * It is written under URI 26869817 and parsed back in that order. Unlike PIMOppositeSyncReadItem,
 * it holds a single sts long instead of a list of message ids and has no array field.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PPubOppositeSyncReadItem extends UriHeader {
    private long chatId;
    private byte type;
    private long peerUid;
    private short peerAppId; // 会话对端appId
    private short channel; // 客户端渠道标签
    private long sts;

    static {
        PaladinResources.record("85b7db8525d95a5093248ddbcb3f5198");
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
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

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    @Override
    public byte[] serialize() {
        // setUri comes first. The six pushes that follow must keep the order chatId, type,
        // peerUid, peerAppId, channel, sts, because parse pops in exactly that sequence.
        setUri(26869817);
        pushLong(this.chatId);
        pushByte(this.type);
        pushLong(this.peerUid);
        pushShort(this.peerAppId);
        pushShort(this.channel);
        pushLong(this.sts);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        this.chatId = this.popLong();
        this.type = this.popByte();
        this.peerUid = this.popLong();
        this.peerAppId = this.popShort();
        this.channel = this.popShort();
        // Bytes, shorts and longs are mixed here, so one misplaced pop shifts every later field;
        // sts is the last value read.
        this.sts = this.popLong();
    }

    @Override
    public String toString() {
        return "PPubOppositeSyncReadItem{chatId=" + this.chatId + ", type=" + this.type + ", peerUid=" + this.peerUid + ", peerAppId=" + this.peerAppId + ", channel=" + this.channel + ", sts=" + this.sts + '}';
    }
}
