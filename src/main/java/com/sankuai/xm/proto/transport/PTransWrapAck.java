/*
 * An acknowledgement packet for URI_TRANS_WRAP, tagged URI_TRANS_WRAP_ACK, which carries a wrap id
 * plus a uuid and a ctid. It overrides the inherited uuid and ctid accessors with its own fields,
 * so these calls store here even through a ProtoPacket reference. marshall writes them in the body
 * after wrapId, and unmarshall pops wrapId, uuid and ctid in that order.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

public class PTransWrapAck extends ProtoPacket {

    private int wrapId;
    /**
     * Backs the overridden getUuid and setUuid, and is pushed as an int64 in the body.
     */
    private long uuid;
    private int ctid;

    public int getWrapId() {
        return wrapId;
    }

    public void setWrapId(int wrapId) {
        this.wrapId = wrapId;
    }

    @Override
    public long getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    @Override
    public int getCtid() {
        return ctid;
    }

    @Override
    public void setCtid(int ctid) {
        this.ctid = ctid;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUris.URI_TRANS_WRAP_ACK);
        pushInt(wrapId);
        pushInt64(uuid);
        pushInt(ctid);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        super.unmarshall(p);
        wrapId = popInt();
        uuid = popInt64();
        ctid = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransWrapAck{");
        sb.append("wrapId=").append(wrapId);
        sb.append(", uuid=").append(uuid);
        sb.append(", ctid=").append(ctid);
        sb.append('}');
        return sb.toString();
    }
}
