/*
 * A packet that holds the same four kinds of field as PTransInnerMulticast (recipient TripletUids,
 * payload, message id and push parameters) under URI_TRANS_INNER_MULTICAST_FAILED. On the wire the
 * order is uids, data, msgid, pushJsonParams, whereas PTransInnerMulticast puts msgID before data,
 * so neither class's unmarshall can parse the other's body. The class declares no constructor, so
 * its fields start null or zero until setters or unmarshall fill them.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PTransInnerMulticastFailed extends ProtoPacket {

    /**
     * These are C-style array declarations: the types are TripletUid[] and byte[], as the getters
     * show.
     */
    private TripletUid uids[];
    private byte data[];
    private long msgid;
    private String pushJsonParams;

    public TripletUid[] getUids() {
        return uids;
    }

    public void setUids(TripletUid[] uids) {
        this.uids = uids;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPushJsonParams() {
        return pushJsonParams;
    }

    public void setPushJsonParams(String pushJsonParams) {
        this.pushJsonParams = pushJsonParams;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUris.URI_TRANS_INNER_MULTICAST_FAILED);
        pushMarshallArray(uids);
        pushBytes(data);
        pushInt64(msgid);
        pushString16(pushJsonParams);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        super.unmarshall(p);
        // Pops follow the marshall order exactly: marshallable array, bytes, int64, string16.
        uids = popMarshallArray(TripletUid.class);
        data = popBytes();
        msgid = popInt64();
        pushJsonParams = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransInnerMulticastFailed{");
        sb.append("uids=").append(Arrays.toString(uids));
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", msgid=").append(msgid);
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
