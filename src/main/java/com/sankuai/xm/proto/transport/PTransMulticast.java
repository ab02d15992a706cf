/*
 * A packet that carries one payload to many recipients given as plain long uids, along with a
 * message id and a JSON string of push parameters. The full constructor also sets the inherited
 * appid, uuid and ctid through ProtoPacket setters; this class does not push them itself. marshall
 * tags the packet URI_TRANS_MULTICAST and writes dest_uids as an int64 array, then data, msgid and
 * pushJsonParams, and unmarshall pops them in the same order.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PTransMulticast extends ProtoPacket {

    private long[] dest_uids;
    private byte[] data;
    /**
     * Exposed through getMsgID and setMsgID despite the lower-case field name.
     */
    private long msgid;
    private String pushJsonParams;

    /**
     * Leaves every field null or zero, ready for unmarshall to fill.
     */
    public PTransMulticast() {
    }

    public PTransMulticast(final short appid
            , final long[] uids
            , final byte[] data
            , final long msgID
            , final String pushJsonParams
            , final long uuid
            , final int ctid) {
        setAppId(appid);
        setDestUids(uids);
        setData(data);
        setMsgID(msgID);
        setPushJsonParams(pushJsonParams);
        setUuid(uuid);
        setCtid(ctid);
    }

    public long[] getDestUids() {
        return dest_uids;
    }

    public void setDestUids(long[] dest_uids) {
        this.dest_uids = dest_uids;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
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
        setUri(TransportUris.URI_TRANS_MULTICAST);
        // Recipients are raw int64 uids here, unlike the TripletUid array in PTransInnerMulticast,
        // so the two packets do not share a recipient format.
        pushInt64Array(dest_uids);
        pushBytes(data);
        pushInt64(msgid);
        pushString16(pushJsonParams);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        super.unmarshall(p);
        dest_uids = popInt64Array();
        data = popBytes();
        // msgid comes after data in this layout; moving it on only one side would shift
        // pushJsonParams too.
        msgid = popInt64();
        pushJsonParams = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransMulticast{");
        sb.append("dest_uids=").append(Arrays.toString(dest_uids));
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", msgid=").append(msgid);
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
