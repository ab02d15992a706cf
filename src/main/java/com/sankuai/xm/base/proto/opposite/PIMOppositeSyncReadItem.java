/*
 * Describes one chat's read entry for the IM sync: chat id, a type byte, the peer appId, the
 * channel and a list of message ids. It is written under URI 26279981 and read back in the same
 * order.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.Arrays;

public class PIMOppositeSyncReadItem extends UriHeader {
    private long chatId;
    private byte type;
    private short peerAppId; // 会话对端appId
    private short channel; // 客户端渠道标签
    /**
     * This is the only array field, and it is pushed last, after every scalar field.
     */
    private long[] msgIds; // 消息Id列表

    static {
        PaladinResources.record("4517ad5ffe163314c8126ffacc8f85c4");
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setType(byte type) {
        this.type = type;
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

    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    @Override
    public byte[] serialize() {
        setUri(26279981);
        pushLong(this.chatId);
        pushByte(this.type);
        pushShort(this.peerAppId);
        pushShort(this.channel);
        // pushLongArray here pairs with popLongArray in parse, so a three-id array written here
        // comes back as three ids, as long as every earlier field is popped with its matching
        // width.
        pushLongArray(this.msgIds);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        this.chatId = this.popLong();
        this.type = this.popByte();
        this.peerAppId = this.popShort();
        this.channel = this.popShort();
        this.msgIds = this.popLongArray();
    }

    @Override
    public String toString() {
        return "PIMOppositeSyncReadItem{chatId=" + this.chatId + ", type=" + this.type + ", peerAppId=" + this.peerAppId + ", channel=" + this.channel + ", msgIds=" + Arrays.toString(this.msgIds) + '}';
    }
}
