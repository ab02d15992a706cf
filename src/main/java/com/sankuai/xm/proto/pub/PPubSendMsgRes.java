/*
 * Carries the server's verdict on one sent message. marshall stamps 0x19a0002 and pushes the
 * result code, uuid, server id, server time and device type; read pops them in the same order
 * after the header. In PubMgr, rescode 0 marks the message sent and stores msgId and cts, and any
 * other value marks it failed.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * The server's answer to PPubSendMsgReq: result code, the message's id and server time.
 */
public class PPubSendMsgRes extends ProtoPacket {
    private int rescode;
    private String msgUuid;
    private long msgId;
    private long cts;
    /**
     * PubMgr.onSendMsgRes takes this value but does not use it.
     */
    private byte deviceType;

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a0002);
        pushInt(rescode);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        read();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        read();
    }

    /**
     * Mirrors marshall's order; the uuid is what PubMgr.onSendResult uses to find the stored
     * message.
     */
    private void read() {
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
    }
}
