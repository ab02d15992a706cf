/*
 * Send-only request whose body is one long uid written after the URI. It has the same layout as
 * PLogoutReq but a different URI.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PSingleUidReq extends CrcPacket {
    static {
        PaladinResources.register("70b545b2d4ba470549050f480d4f7905");
    }

    public long uid = 0;

    public PSingleUidReq() {
    }

    @Override
    public byte[] serialize() {
        setUri(196725);
        writeLong(uid);
        return super.serialize();
    }
}
