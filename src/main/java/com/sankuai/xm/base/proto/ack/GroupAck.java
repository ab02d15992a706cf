/*
 * Serializes an acknowledgement body of type, msgId and msgIds only, and leaves out the device
 * type, ack time and sequence.
 */
package com.sankuai.xm.base.proto.ack;

import com.meituan.android.paladin.PaladinResources;

public class GroupAck extends AckBase {
    static {
        PaladinResources.record("16a382da49c9ec6f8c888cc444ffbdf5");
    }

    public GroupAck() {
        super();
    }

    @Override
    public byte[] serialize() {
        // The order here is the wire order: one byte, then an int64, then the int64 array.
        pushByte(type);
        pushInt64(msgId);
        pushInt64Array(msgIds);
        return super.serialize();
    }

}
