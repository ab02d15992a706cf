/*
 * Serializes an acknowledgement with the same three-field body as GroupAck: type, then msgId, then
 * msgIds. The device type is not written.
 */
package com.sankuai.xm.base.proto.ack;

import com.meituan.android.paladin.PaladinResources;

public class ReadAck extends AckBase {

    static {
        PaladinResources.record("1554c770a1b28c6bb8cb99ea697f4911");
    }
    
    public ReadAck() {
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
