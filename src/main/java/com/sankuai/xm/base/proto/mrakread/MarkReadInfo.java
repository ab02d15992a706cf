/*
 * Decodes a single mark-read notice from a received packet. parse reads the header through the
 * superclass, then five body fields in a fixed order, and the getters expose four of them.
 */
package com.sankuai.xm.base.proto.mrakread;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class MarkReadInfo extends UriHeader {

    private long seqId;
    private byte flag;
    private short count;
    private byte type;
    private short channel;

    static {
        PaladinResources.record("b0f7549942e4f86532852fc872b4e0ef");
    }

    public long getSeqId() {
        return seqId;
    }

    public byte getFlag() {
        return flag;
    }

    public short getCount() {
        return count;
    }

    public byte getType() {
        return type;
    }

    @Override
    public void parse(byte[] data) {
        // The header is consumed first so that the pops below start at the body.
        super.parse(data);
        seqId = popLong();
        flag = popByte();
        count = popShort();
        type = popByte();
        channel = popShort();
    }

}
