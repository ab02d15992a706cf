/*
 * Serializes an acknowledgement body of type, msgId and msgIds. The layout matches ReadAck and
 * GroupAck.
 */
package com.sankuai.xm.base.proto.ack;

import com.meituan.android.paladin.PaladinResources;

public class SingleAck extends AckBase {
    static {
        PaladinResources.record("93c9e40d36ea529cca3cbf63b899df01");
    }

    public SingleAck() {
        super();
    }

    @Override
    public byte[] serialize() {
        pushByte(type);
        pushInt64(msgId);
        pushInt64Array(msgIds);
        return super.serialize();
    }
}
