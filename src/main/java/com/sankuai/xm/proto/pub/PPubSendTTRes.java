/*
 * Carries the server's answer to a pass-through send: result code, server id, uuid and server
 * time, stamped 0x19a000a. read pops them in marshall's order after the base class takes the
 * header. The uuid follows msgId here, the reverse of PPubSendMsgRes.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * The server's answer to PPubSendTTReq.
 */
public class PPubSendTTRes extends ProtoPacket {
    private int rescode;
    private long msgId;
    private String msgUuid;
    private long cts;

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a000a);
        pushInt(rescode);
        pushInt64(msgId);
        pushString16(msgUuid);
        pushInt64(cts);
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
     * PubMgr.onSendTTRes passes only rescode, msgUuid and cts on to the listener.
     */
    private void read() {
        rescode = popInt();
        msgId = popInt64();
        msgUuid = popString16();
        cts = popInt64();
    }
}
