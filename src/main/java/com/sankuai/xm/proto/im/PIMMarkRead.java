/*
 * Encodes a request to mark a conversation's messages as read under uri 0x01910023, and decodes it
 * back. The layout is the 64-bit chat id, a chat type byte, a 16-bit chat app id and an operation
 * byte. marshall pushes these after setting the uri and then calls the base class, and unmarshall
 * pops them in the same order after the base class has read the buffer.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 将会话中的消息标记为已读
 * Uri: 0x01910023
 */
public class PIMMarkRead extends ProtoPacket {

    /**
     * Uint64 chatId
     * 会话id
     */
    private long chatId;

    /**
     * Uint8 chatType
     * 会话类型
     */
    private byte chatType;

    /**
     * Uint16 chatAppId
     * 会话应用id
     */
    private short chatAppId;

    /**
     * Uint8 opt
     * 标记操作类型
     */
    private byte opt;

    @Override
    public byte[] marshall() {
        setUri(0x01910023);
        pushInt64(chatId);
        pushByte(chatType);
        // chatAppId is written as a 16-bit short, between the two single-byte fields.
        pushShort(chatAppId);
        pushByte(opt);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        chatId = popInt64();
        chatType = popByte();
        // The short keeps all 16 bits, but Java reads it as signed, so an id of 40000 comes back
        // as -25536; mask it with 0xFFFF to get 40000.
        chatAppId = popShort();
        opt = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMMarkRead{");
        sb.append("chatId=").append(chatId);
        sb.append(", chatType=").append(chatType);
        sb.append(", chatAppId=").append(chatAppId);
        sb.append(", opt=").append(opt);
        sb.append('}');
        return sb.toString();
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public byte getChatType() {
        return chatType;
    }

    public void setChatType(byte chatType) {
        this.chatType = chatType;
    }

    public short getChatAppId() {
        return chatAppId;
    }

    public void setChatAppId(short chatAppId) {
        this.chatAppId = chatAppId;
    }

    public byte getOpt() {
        return opt;
    }

    public void setOpt(byte opt) {
        this.opt = opt;
    }
}
