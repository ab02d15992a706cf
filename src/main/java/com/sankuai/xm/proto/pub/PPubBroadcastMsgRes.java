/*
 * The response to a broadcast send, carrying a result code, the message UUID, a message id, a
 * server timestamp and a device type. marshall sets the URI, writes rescode first and then the
 * UUID, id, timestamp and device type. unmarshall pops them in that same order after
 * ProtoPacket.unmarshall has taken the buffer. rescode goes first on the wire even though it is
 * declared fourth, so both methods must keep that order.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 群发消息响应
 */
public class PPubBroadcastMsgRes extends ProtoPacket {
    private String msgUuid;  //消息uuid
    private long msgId;      //消息服务器分配的id
    private long cts;        //server端上时间
    private int rescode;     //错误码
    private byte deviceType; //设备类型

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

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a000e);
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
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubBroadcastMsgRes{");
        sb.append("rescode=").append(rescode);
        // The UUID is wrapped in single quotes, so an empty string shows as '' and a null one as
        // 'null'.
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
