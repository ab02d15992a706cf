/*
 * Builds the logout request, a send-only packet whose body is a single long uid written after the
 * URI. uid defaults to 0.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PLogoutReq extends CrcPacket {
    static {
        PaladinResources.register("48624e4e44b70a546c6a971696560176");
    }

    public long uid = 0;

    public PLogoutReq() {
    }

    @Override
    public byte[] serialize() {
        setUri(196724);
        writeLong(uid);
        return super.serialize();
    }
}
