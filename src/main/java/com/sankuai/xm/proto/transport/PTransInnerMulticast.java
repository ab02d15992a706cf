/*
 * A packet that carries one payload to many recipients named by TripletUid, along with a message
 * id and a JSON string of push parameters. The full constructor sets these fields and also the
 * inherited uuid and ctid through ProtoPacket setters. marshall tags the packet
 * URI_TRANS_INNER_MULTICAST and writes destUids, msgID, data and pushJsonParams, and unmarshall
 * pops them in the same order. Unlike PTransMulticast and PTransInnerMulticastFailed, this packet
 * writes msgID before data.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PTransInnerMulticast extends ProtoPacket {

    private TripletUid[] destUids;
    private byte[] data;
    private long msgID;
    private String pushJsonParams;

    /**
     * Leaves every field null or zero, ready for unmarshall to fill.
     */
    public PTransInnerMulticast() {
    }

    public PTransInnerMulticast(final TripletUid[] destUids
            , final byte[] data
            , final long msgID
            , final String pushJsonParams
            , final long uuid
            , final int ctid) {
        setDestUids(destUids);
        setData(data);
        setMsgID(msgID);
        setPushJsonParams(pushJsonParams);
        setUuid(uuid);
        setCtid(ctid);
    }

    public TripletUid[] getDestUids() {
        return destUids;
    }

    public void setDestUids(TripletUid[] destUids) {
        this.destUids = destUids;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public String getPushJsonParams() {
        return pushJsonParams;
    }

    public void setPushJsonParams(String pushJsonParams) {
        this.pushJsonParams = pushJsonParams;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUris.URI_TRANS_INNER_MULTICAST);
        // Recipients go out as an array of marshallable TripletUid entries; popMarshallArray
        // rebuilds them from the class on the read side.
        pushMarshallArray(destUids);
        pushInt64(msgID);
        pushBytes(data);
        pushString16(pushJsonParams);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        super.unmarshall(p);
        destUids = popMarshallArray(TripletUid.class);
        msgID = popInt64();
        data = popBytes();
        // Both sides use the 16-bit string form; a mismatched pair would misread the string.
        pushJsonParams = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransInnerMulticast{");
        sb.append("destUids=").append(Arrays.toString(destUids));
        sb.append(", msgID=").append(msgID);
        // Arrays.toString prints every payload byte, so a large data array makes a very long line.
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
