/*
 * Marks a conversation as read for a user on a given device, identified by chat id and peer uid,
 * plus an option byte. marshall sets the URI and writes uid, device type, chat id, peer uid and
 * opt in that order, which differs from the order the fields are declared. unmarshall must pop
 * them in that same sequence after the base class takes the buffer.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 标记会话已读
 */
public class PPubMarkRead extends ProtoPacket {
    private long chatId;        //会话id
    private long peerUid;       //会话对端uid
    private byte opt;           //选项
    private long uid;           //uid
    private byte deviceType;    //deviceType

    @Override
    public byte[] marshall() {
        setUri(0x19a002f);
        pushInt64(uid);
        pushByte(deviceType);
        pushInt64(chatId);
        pushInt64(peerUid);
        pushByte(opt);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        deviceType = popByte();
        chatId = popInt64();
        peerUid = popInt64();
        opt = popByte();
    }

    @Override
    public String toString() {
        // Only chatId, peerUid and opt are printed; uid and deviceType do not appear in the
        // output.
        final StringBuilder sb = new StringBuilder("PPubMarkRead{");
        sb.append("chatId=").append(chatId);
        sb.append(", peerUid=").append(peerUid);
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

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public byte getOpt() {
        return opt;
    }

    public void setOpt(byte opt) {
        this.opt = opt;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }
}
