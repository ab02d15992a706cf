/*
 * Holds the server's reply to a group message cancel under uri 0x01910130. The reply carries the
 * message uuid, the server message id, the cancel time, a result code and the device type.
 * marshall sets the uri and pushes the uuid with pushString16, two 64-bit values, a 32-bit int and
 * a byte, in that order, and then calls the base class. unmarshall pops them back in the same
 * sequence after the base class has read the buffer.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 取消群消息回包
 * Uri: 0x01910130
 */
public class PIMCancelGroupMsgRes extends ProtoPacket {

    /**
     * String msgUuid
     * 取消消息Uuid
     */
    private String msgUuid;

    /**
     * Uint64 msgId
     * 服务端生成的消息ID
     */
    private long msgId;

    /**
     * Uint64 cts
     * 取消时间
     */
    private long cts;

    /**
     * Uint32 resCode
     * 取消结果
     */
    private int resCode;

    /**
     * 设备类型
     */
    private byte  deviceType;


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

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public byte[] marshall() {
        // The uri is set on every marshall, so a reused instance always encodes as 0x01910130.
        setUri(0x01910130);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        // resCode goes out through pushInt as a 32-bit value, between cts and the trailing device
        // type byte.
        pushInt(resCode);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // The uuid is read first because it was pushed first; each later pop depends on the string
        // length it consumes.
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        resCode = popInt();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMCancelGroupMsgRes{");
        // The uuid is quoted in the output, so a null shows as 'null' and an empty uuid as ''.
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", resCode=").append(resCode);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }

}
