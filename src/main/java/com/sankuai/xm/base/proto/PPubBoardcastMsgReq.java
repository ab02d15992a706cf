/*
 * Decodes a broadcast message request. After the UriHeader part is parsed, it reads twelve body
 * fields in a fixed sequence. Seven of them, from msgUuid to extension, have getters. deviceType,
 * type, pushType, delta and toDeviceTypes are shown only by toString, which prints every field,
 * including message as a numeric byte list.
 */
package com.sankuai.xm.base.proto;

import com.sankuai.xm.base.proto.protobase.UriHeader;

import java.util.Arrays;

/**
 * 广播消息
 */

public class PPubBoardcastMsgReq extends UriHeader {
    static {
        com.meituan.android.paladin.b.a("4627a8d812be7eb2877c847967d77ac2");
    }

    private byte deviceType;  // 设备类型
    private String msgUuid;
    private long msgId;
    private long fromUid;
    private short toAppId;  // 接收应用ID
    private int type;
    private byte[] message;
    private long cts;
    private int pushType;  // 推送类型
    private int delta;
    private String extension;  // 扩展字段
    /**
     * parse always overwrites this field, so the -1 default remains only on an instance that has
     * not been parsed.
     */
    private byte toDeviceTypes = -1;

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public byte[] getMessage() {
        return message;
    }

    public long getCts() {
        return cts;
    }

    public long getMsgId() {
        return msgId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public void parse(byte[] content) {
        // The read order is the wire layout. Inserting, removing or reordering one read misaligns
        // every later field, because each reader continues where the previous one stopped.
        super.parse(content);
        deviceType = readByte();
        msgUuid = readString();
        msgId = readLong();
        fromUid = readLong();
        toAppId = readShort();
        type = readInt();
        // This is the raw message body, and it is kept undecoded.
        message = readBytes();
        cts = readLong();
        pushType = readInt();
        delta = readInt();
        extension = readString();
        toDeviceTypes = readByte();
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
        // Arrays.toString prints the bytes as signed numbers, or "null" when message was never
        // set.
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
