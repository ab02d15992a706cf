/*
 * Serializes an acknowledgement that carries every AckBase field, including ackTime and sequence.
 */
package com.sankuai.xm.base.proto.ack;

import com.meituan.android.paladin.PaladinResources;

public class ExtendedAck extends AckBase {

    static {
        PaladinResources.record("af0bed7e7eedc2277d9cef31e1a922ae");
    }

    public ExtendedAck() {
        super();
    }

    @Override
    public byte[] serialize() {
        // These push calls set the byte layout of the body, so reordering them changes what the
        // receiver reads.
        pushByte(type);
        pushInt64(msgId);
        pushInt64Array(msgIds);
        pushByte(deviceType);
        pushInt64(ackTime);
        pushInt64(sequence);
        return super.serialize();
    }
}
