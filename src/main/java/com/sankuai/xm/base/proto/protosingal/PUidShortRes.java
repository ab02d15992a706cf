/*
 * Decodes a reply holding a long uid followed by a short status, read in that order after the
 * parent header.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PUidShortRes extends CrcPacket {
    static {
        PaladinResources.register("31c1b29888428343c18dad495f63e4dc");
    }

    public long uid;
    public short status;

    public PUidShortRes() {
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        uid = readLong();
        status = readShort();
    }
}
