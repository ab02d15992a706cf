/*
 * Encodes and decodes a send-message request using fourteen SendMsgBase fields. serialize writes
 * them and then returns the base serialize result. parse reads the same fourteen in the same order
 * after the base parse, so the two lists must be kept in step.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;

import java.util.Arrays;

public class PkfSendMsgReq extends SendMsgBase {
    static {
        PaladinResources.register("6fa5d1601f4e479415ff9b4b84aa5ab9");
    }

    @Override
    public byte[] serialize() {
        writeByte(deviceType);
        writeString(msgUuid);
        writeLong(msgId);
        writeLong(senderUid);
        writeLong(receiverUid);
        writeShort(toAppId);
        // No bid or pushType is written here, unlike PkfSendMsgKfReq, so after toAppId the two
        // layouts no longer line up.
        writeInt(type);
        writeBytes(message);
        writeString(fromName);
        writeLong(cts);
        // retries precedes direction in this layout; PkfSendMsgKfReq uses the opposite order.
        writeByte(retries);
        writeByte(direction);
        writeString(extension);
        writeShort(channel);
        // The body writes above come first; the bytes returned are whatever the base serialize
        // produces afterwards.
        return super.serialize();
    }

    @Override
    public void parse(byte[] buffer) {
        // The base parse runs before the reads, which follow the serialize order exactly.
        super.parse(buffer);
        deviceType = readByte();
        msgUuid = readString();
        msgId = readLong();
        senderUid = readLong();
        receiverUid = readLong();
        toAppId = readShort();
        type = readInt();
        message = readBytes();
        fromName = readString();
        cts = readLong();
        retries = readByte();
        direction = readByte();
        extension = readString();
        channel = readShort();
    }

    @Override
    public String toString() {
        // The labels fromUid and toUid print senderUid and receiverUid.
        return "PKFSendMsgReq{" +
                "deviceType=" + deviceType +
                ", msgUuid='" + msgUuid + '\'' +
                ", msgId=" + msgId +
                ", fromUid=" + senderUid +
                ", toUid=" + receiverUid +
                ", toAppId=" + toAppId +
                ", type=" + type +
                ", message=" + Arrays.toString(message) +
                ", cts=" + cts +
                ", fromName='" + fromName + '\'' +
                ", extension=" + extension +
                ", retries=" + retries +
                ", direction=" + direction +
                ", channel=" + channel +
                '}';
    }
}
