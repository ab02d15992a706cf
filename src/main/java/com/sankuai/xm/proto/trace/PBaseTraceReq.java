/*
 * Trace request envelope holding a request id, an opaque byte payload, a uuid and a ctid. Its uri
 * is one less than PBaseTraceAck.URI. TraceProtoAdaptor fills it with another packet's marshalled
 * bytes and that packet's identifiers. marshall writes reqid, data, uuid and ctid in that order.
 * unmarshall pops the same sequence after the base class parses the buffer.
 */
package com.sankuai.xm.proto.trace;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PBaseTraceReq extends ProtoPacket {
    /**
     * Derived from the ack constant, for example 0x75300010 - 1 = 0x7530000F.
     */
    public static final int URI = 0x75300010 - 1;
    private int reqid;
    /**
     * Opaque payload. TraceProtoAdaptor stores a whole marshalled packet here.
     */
    private byte[] data;
    private long uuid;
    private int ctid;

    public int getReqid() {
        return reqid;
    }

    public void setReqid(int reqid) {
        this.reqid = reqid;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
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
        this.pushBytes(data);
        this.pushInt64(uuid);
        this.pushInt(ctid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing first, then int, bytes, int64, int, in marshall's order.
        super.unmarshall(buf);

        reqid = this.popInt();
        data = this.popBytes();
        uuid = this.popInt64();
        ctid = this.popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseTraceReq{");
        sb.append("reqid=").append(reqid);
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", uuid=").append(uuid);
        sb.append(", ctid=").append(ctid);
        sb.append('}');
        return sb.toString();
    }
}
