/*
 * Request packet sent under URI_MSG_INSERT_DATA_REQ carrying one opaque message payload. It also
 * holds a messageId, a cts value, an expire value and a target given by toUid, toAppId and
 * toDeviceType. marshall stamps the URI and writes the seven fields, and unmarshall pops them in
 * the same order after base parsing. A main method round-trips a sample instance through marshall
 * and unmarshall and prints the result.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertDataReq extends ProtoPacket {
    private long messageId;
    private long toUid;
    private long cts;
    private int expire;
    private short toAppId;
    private byte toDeviceType;
    private byte[] message;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public byte getToDeviceType() {
        return toDeviceType;
    }

    public void setToDeviceType(byte toDeviceType) {
        this.toDeviceType = toDeviceType;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    @Override
    public byte[] marshall() {
        setUri(MsgboxUris.URI_MSG_INSERT_DATA_REQ);
        // Wire order is int64 messageId, int64 toUid, int64 cts, int expire, short toAppId, byte
        // toDeviceType, then the message bytes. The popShort and popByte calls in unmarshall must
        // match the short and byte widths used here.
        pushInt64(messageId);
        pushInt64(toUid);
        pushInt64(cts);
        pushInt(expire);
        pushShort(toAppId);
        pushByte(toDeviceType);
        // The variable-length payload goes last, after every fixed-width field.
        pushBytes(message);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        messageId = popInt64();
        toUid = popInt64();
        cts = popInt64();
        expire = popInt();
        toAppId = popShort();
        toDeviceType = popByte();
        message = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertDataReq{");
        sb.append("messageId=").append(messageId);
        sb.append(", toDeviceType=").append(toDeviceType);
        sb.append(", toUid=").append(toUid);
        // The payload is printed as its full list of byte values, so a 128-byte message adds 128
        // numbers to the line.
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Builds a packet with toAppId 20, messageId 99999999999999, toDeviceType 1 and a new 128-byte
     * message, leaving toUid, cts and expire at 0. It then marshalls the packet, parses the bytes
     * into a second instance and prints that instance.
     */
    public static void main(String[] args) {
        byte[] content = new byte[128];
        PMsgInsertDataReq content1 = new PMsgInsertDataReq();
        content1.setToAppId((short) 20);
        content1.setMessageId(99999999999999L);
        content1.setToDeviceType((byte) 1);
        content1.setMessage(content);
        byte[] b1 = content1.marshall();
        PMsgInsertDataReq content2 = new PMsgInsertDataReq();
        // A separate instance is used, so the printed values are the ones read back from b1.
        content2.unmarshall(b1);
        System.out.println(content2.toString());
    }
}
