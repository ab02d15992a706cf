/*
 * A packet that carries long uids, a payload, a message id and push parameters under
 * URI_TRANS_MULTICAST_FAILED. Its body layout is the same as PTransMulticast's: int64 array,
 * bytes, int64, string16. Only the uri and the accessor names (getUids, getMsgid) differ. The
 * class declares no constructor, so its fields start null or zero until setters or unmarshall fill
 * them.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PTransMulticastFailed extends ProtoPacket {

    /**
     * These are C-style array declarations, of types long[] and byte[].
     */
    private long uids[];
    private byte data[];
    private long msgid;
    private String pushJsonParams;

    public long[] getUids() {
        return uids;
    }

    public void setUids(long[] uids) {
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
        setUri(TransportUris.URI_TRANS_MULTICAST_FAILED);
        pushInt64Array(uids);
        pushBytes(data);
        pushInt64(msgid);
        pushString16(pushJsonParams);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        // Pop order mirrors marshall; changing one side alone misaligns every later field.
        super.unmarshall(p);
        uids = popInt64Array();
        data = popBytes();
        msgid = popInt64();
        pushJsonParams = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransMulticastFailed{");
        sb.append("uids=").append(Arrays.toString(uids));
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", msgid=").append(msgid);
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
