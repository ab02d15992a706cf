/*
 * A packet that sends a payload to a single recipient uid, along with a device type byte, a
 * message id and JSON push parameters, tagged with URI_TRANS_UNICAST. marshall writes dest_uid,
 * data, deviceType, msgid and pushJsonParams, and unmarshall pops them in that order. Four fields
 * are public as well as having accessors, so callers may set them either way; pushJsonParams is
 * private and only its accessors reach it.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PTransUnicast extends ProtoPacket {

    /**
     * This public field is also reached through getDestUid and setDestUid; a direct write takes
     * effect in the next marshall just as a setter call does.
     */
    public long dest_uid;
    public byte[] data;
    public byte deviceType;
    public long msgid;
    private String pushJsonParams;

    public long getDestUid() {
        return dest_uid;
    }

    public void setDestUid(long dest_uid) {
        this.dest_uid = dest_uid;
    }

    public byte [] getData() {
        return data;
    }

    public void setData(byte [] data) {
        this.data = data;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getMsgID() {
        return msgid;
    }

    public void setMsgID(long msgID) {
        this.msgid = msgID;
    }

    public String getPushJsonParams() {
        return pushJsonParams;
    }

    public void setPushJsonParams(String pushJsonParams) {
        this.pushJsonParams = pushJsonParams;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUris.URI_TRANS_UNICAST);
        pushInt64(dest_uid);
        pushBytes(data);
        // The one-byte deviceType sits between data and msgid; inserting a field here shifts
        // everything after it for readers.
        pushByte(deviceType);
        pushInt64(msgid);
        pushString16(pushJsonParams);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        super.unmarshall(p);
        dest_uid = popInt64();
        data = popBytes();
        deviceType = popByte();
        msgid = popInt64();
        // The last pop must match the last push; any bytes a newer sender appended after the
        // string are left unread.
        pushJsonParams = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransUnicast{");
        sb.append("dest_uid=").append(dest_uid);
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", deviceType=").append(deviceType);
        sb.append(", msgid=").append(msgid);
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
