/*
 * Request packet for a user id, carrying one long uid that serialize writes after the URI and
 * parse reads back.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PGetUidReq extends CrcPacket {
    static {
        PaladinResources.register("008f6a68259295a3c3b0ed01e15460e7");
    }

    /**
     * Starts at 0, which is the value sent if the caller never sets it.
     */
    public long uid = 0;

    public PGetUidReq() {
    }

    @Override
    public byte[] serialize() {
        setUri(196727);
        writeLong(uid);
        return super.serialize();
    }


    @Override
    public void parse(byte[] data) {
        super.parse(data);
        uid = readLong();
    }
}
