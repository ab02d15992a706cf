/*
 * Encodes and decodes a send-message request built from the SendMsgBase fields. This layout also
 * carries bid and pushType. serialize writes sixteen fields and then returns the base serialize
 * result. parse runs the base parse and reads the same sixteen fields in the same order, so any
 * change to one method must be repeated in the other.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

import java.util.Arrays;

public class PkfSendMsgKfReq extends SendMsgBase {
    static {
        PaladinResources.register("7944fbc34c02c11af8e58baf018207b6");
    }

    @Override
    public byte[] serialize() {
        writeByte(deviceType);
        writeString(msgUuid);
        writeLong(msgId);
        writeLong(senderUid);
        writeLong(receiverUid);
        writeShort(toAppId);
        // bid sits between toAppId and type, which PkfSendMsgReq does not have, so the two request
        // layouts differ from this point on.
        writeLong(bid);
        writeInt(type);
        writeBytes(message);
        writeString(fromName);
        writeLong(cts);
        writeInt(pushType);
        // direction is written before retries here, the reverse of PkfSendMsgReq.
        writeByte(direction);
        writeByte(retries);
        writeString(extension);
        writeShort(channel);
        // All body writes happen before this call, and its result is what serialize returns.
        return super.serialize();
    }

    @Override
    public void parse(byte[] buffer) {
        // Base parse first, then each read mirrors one write in serialize, field for field.
        super.parse(buffer);
        deviceType = readByte();
        msgUuid = readString();
        msgId = readLong();
        senderUid = readLong();
        receiverUid = readLong();
        toAppId = readShort();
        bid = readLong();
        type = readInt();
        message = readBytes();
        fromName = readString();
        cts = readLong();
        pushType = readInt();
        direction = readByte();
        retries = readByte();
        extension = readString();
        channel = readShort();
    }

    @Override
    public String toString() {
        // Arrays.toString prints message as a list of signed byte values, not as text.
        return "PKFSendMsgKFReq{" +
                "deviceType=" + deviceType +
                ", msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", senderUid=" + senderUid +
                ", receiverUid=" + receiverUid +
                ", toAppId=" + toAppId +
                ", bid=" + bid +
                ", type=" + type +
                ", message=" + Arrays.toString(message) +
                ", cts=" + cts +
                ", fromName='" + fromName + '\'' +
                ", pushType=" + pushType +
                ", direction=" + direction +
                ", extension=" + extension +
                ", retries=" + retries +
                ", channel=" + channel +
                '}';
    }
}
