/*
 * Request holding two longs, uid and then peerUid. serialize writes them after the URI and parse
 * reads them in the same order. Its layout matches PPeerUidReq, and only the URI differs.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PTwoUidReq extends CrcPacket {
    static {
        PaladinResources.register("6f7af2a6e32d83deab23f2115416ee57");
    }

    public long uid = 0;
    public long peerUid = 0;

    public PTwoUidReq() {
    }

    @Override
    public byte[] serialize() {
        setUri(196728);
        writeLong(uid);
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
