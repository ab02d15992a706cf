/*
 * Encodes and decodes a data-send acknowledgement. It carries a uid, the acknowledged message ids,
 * an int type, a device type byte and an opaque payload. serialize and parse use the same field
 * order, so an ack that is serialized and then parsed gives back the same values.
 */
package com.sankuai.xm.base.proto.data;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.Arrays;

public class DataSendAck extends UriHeader {

    static {
        PaladinResources.record("feb049c5fdd65eff4b3cbb274dcfe750");
    }

    /**
     * All fields are filled either through the setters before serialize or by parse. None has a
     * getter.
     */
    private long uid;
    private long[] messageIds;
    private int type;
    private byte deviceType;
    private byte[] payload;

    public DataSendAck() {
        super();
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setMessageIds(long[] messageIds) {
        this.messageIds = messageIds;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public byte[] serialize() {
        // packet URI of the data send ack
        setUri(72155157);
        pushInt64(uid);
        pushInt64Array(messageIds);
        pushInt(type);
        pushByte(deviceType);
        // The payload goes last, after the fixed-width fields.
        pushBytes(payload);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        // The header must be consumed first, so the pops below start at the body.
        super.parse(data);
        uid = popInt64();
        messageIds = popInt64Array();
        type = popInt();
        deviceType = popByte();
        // The payload is read last, matching its position in serialize.
        payload = popBytes();
    }

    @Override
    public String toString() {
        // The payload is left out of the text, and Arrays.toString prints "null" when there are no
        // message ids.
        return "PDataSendAck{" +
                "uid=" + uid +
                ", messageIds=" + Arrays.toString(messageIds) +
                ", type=" + type +
                ", deviceType=" + deviceType +
                '}';
    }
}
