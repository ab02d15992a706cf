/*
 * Pairs a uid with a short value named ai and writes them as int64 then short. marshall sets no
 * uri. Two unmarshall overloads, one for byte arrays and one for ByteBuffers, pop the same two
 * fields in marshall's order.
 */
package com.sankuai.xm.proto.router;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class UItem extends ProtoPacket {
    private long uid;
    private short ai;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public short getAi() {
        return ai;
    }

    public void setAi(short ai) {
        this.ai = ai;
    }

    @Override
    public byte[] marshall() {
        // Only the two fields are pushed, in this order. Both unmarshall overloads depend on it.
        this.pushInt64(uid);
        this.pushShort(ai);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = this.popInt64();
        ai = this.popShort();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        // ByteBuffer overload: the base class reads the buffer first, then the same two pops run.
        // Keep it in step with the byte[] overload.
        super.unmarshall(buf);
        uid = this.popInt64();
        ai = this.popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UItem{");
        sb.append("uid=").append(uid);
        sb.append(", ai=").append(ai);
        sb.append('}');
        return sb.toString();
    }
}
