/*
 * Request carrying two longs, uid and then peerUid, which serialize writes after the URI and parse
 * reads back in the same order.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PPeerUidReq extends CrcPacket {
    static {
        PaladinResources.register("2dac4a8b0a03d8f0a4c14bc9eee252ad");
    }

    public long uid = 0;
    public long peerUid = 0;

    public PPeerUidReq() {
    }

    @Override
    public byte[] serialize() {
        setUri(196723);
        writeLong(uid);
        // peerUid must follow uid here and in parse, or the two values would swap.
        writeLong(peerUid);
        return super.serialize();
    }


    @Override
    public void parse(byte[] data) {
        super.parse(data);
        uid = readLong();
        peerUid = readLong();
    }
}
