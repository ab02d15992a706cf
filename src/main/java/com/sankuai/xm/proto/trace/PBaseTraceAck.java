/*
 * Acknowledgement packet for the trace request, carrying a request id plus uuid and ctid. It
 * overrides the base class uuid and ctid accessors with its own fields, and those fields are what
 * marshall writes and unmarshall fills. marshall tags URI and writes reqid, uuid and ctid in that
 * order.
 */
package com.sankuai.xm.proto.trace;

import com.sankuai.xm.protobase.ProtoPacket;

public class PBaseTraceAck extends ProtoPacket {
    /**
     * PBaseTraceReq defines its URI as this value minus one, so changing this constant also moves
     * the request's uri.
     */
    public static final int URI = 0x75300010;
    private int reqid;
    private long uuid;
    private int ctid;

    public int getReqid() {
        return reqid;
    }

    public void setReqid(int reqid) {
        this.reqid = reqid;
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
        this.setUri(URI);
        this.pushInt(reqid);
        this.pushInt64(uuid);
        this.pushInt(ctid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // Pops follow marshall: int, int64, int.
        reqid = this.popInt();
        uuid = this.popInt64();
        ctid = this.popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseTraceAck{");
        sb.append("reqid=").append(reqid);
        sb.append(", uuid=").append(uuid);
        sb.append(", ctid=").append(ctid);
        sb.append('}');
        return sb.toString();
    }
}
