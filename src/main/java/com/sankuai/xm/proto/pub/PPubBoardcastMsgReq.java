/*
 * A request to send one message to many recipients. It holds the sender device, the client UUID,
 * the message id, the sender uid, the target app id, the type, a raw payload, the client
 * timestamp, the push type, the delta, the extension text and the toDeviceTypes byte. marshall
 * sets the URI, writes these twelve fields in their declaration order and returns ProtoPacket's
 * bytes. unmarshall lets the base class parse the buffer and then pops the same twelve fields in
 * that order. The wire order follows the field declarations, not the order of the getters, so any
 * edit must follow the push sequence.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 群发消息请求协议
 */
public class PPubBoardcastMsgReq extends ProtoPacket {
    private byte deviceType;     //发送设备类型
    private String msgUuid;      //消息UUID

    private long msgId;          //消息id
    private long fromUid;        //发送方uid
    private short toAppId;       //接收方 appId
    private int type;            //消息类型
    private byte[] message;      //消息内容
    private long cts;            //发送方时间戳
    private int pushType;        //推送类型
    private int delta;           //增量
    private String extension;    //扩展字段
    /**
     * Defaults to -1, so unless setToDeviceTypes is called, the last byte marshall writes is -1
     * (0xFF, all bits set) rather than 0.
     */
    private byte toDeviceTypes = -1; //发送给哪些设备

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getMessage() {
        return message;
    }

    /**
     * Keeps a reference to the caller's array rather than a copy, so changes made after this call
     * reach the next marshall.
     */
    public void setMessage(byte[] message) {
        this.message = message;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public byte getToDeviceTypes() {
        return toDeviceTypes;
    }

    public void setToDeviceTypes(byte toDeviceTypes) {
        this.toDeviceTypes = toDeviceTypes;
    }

    @Override
    public byte[] marshall() {
        setUri(0x19a000d);
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushShort(toAppId);
        pushInt(type);
        // The payload is a raw byte array placed between the type and the timestamp, and
        // unmarshall restores it with popBytes from the same position.
        pushBytes(message);
        pushInt64(cts);
        pushInt(pushType);
        pushInt(delta);
        pushString16(extension);
        pushByte(toDeviceTypes);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        deviceType = popByte();
        msgUuid = popString16();
        msgId = popInt64();
        fromUid = popInt64();
        toAppId = popShort();
        type = popInt();
        message = popBytes();
        cts = popInt64();
        pushType = popInt();
        delta = popInt();
        extension = popString16();
        toDeviceTypes = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubBoardcastMsgReq{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", type=").append(type);
        // Arrays.toString prints each payload byte as a signed number, for example [104, -1], and
        // prints a null payload as "null".
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", pushType=").append(pushType);
        sb.append(", delta=").append(delta);
        sb.append(", extension=").append(extension);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append('}');
        return sb.toString();
    }
}
