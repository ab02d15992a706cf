/*
 * Reply to a push request, carrying a result code, the message id and a timestamp. marshall tags
 * the uri and pushes the three fields before the base class builds the bytes. unmarshall lets the
 * base class parse the buffer and then reads int, int64 and int64 in that same order.
 */
package com.sankuai.xm.proto.push;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 传递由App和PushMsg组成的Packet
 */
public class PPushRes extends ProtoPacket {
    private int resCode;
    private long msgId;
    private long cts;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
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

    @Override
    public byte[] marshall() {
        // The uri is set on every marshall call, so a reply built only through setters is still
        // tagged.
        this.setUri(0x12d0002);
        this.pushInt(resCode);
        this.pushInt64(msgId);
        this.pushInt64(cts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class must parse first. The three pops must stay in marshall's order.
        super.unmarshall(buf);

        resCode = this.popInt();
        msgId = this.popInt64();
        cts = this.popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPushRes{");
        sb.append("resCode=").append(resCode);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }
}
