/*
 * Decodes a reply holding two longs, uid and then peerUid, read in that order after the parent
 * header. Both default to 0.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PPeerUidRes extends CrcPacket {
    static {
        PaladinResources.register("ac520b8d5825a8f5f54f8f9e977414fd");
    }

    public long uid = 0;
    public long peerUid = 0;

    public PPeerUidRes() {
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        uid = readLong();
        peerUid = readLong();
    }
}
