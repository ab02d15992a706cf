/*
 * Builds a register request on the UriHeader base, and it only serializes. It writes clientType,
 * uid, platform, version, deviceId, authType, subType, token and sign in that order.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PRegisterReq extends UriHeader {
    static {
        PaladinResources.register("711ba3434d5368408bf989df42638af2");
    }

    public int clientType = 0;
    public long uid = 0;
    public short platform = 0;
    public int version = 0;
    /**
     * deviceId starts as an empty string, while token and sign start null until the caller sets
     * them.
     */
    public String deviceId = "";
    public short authType;
    public short subType;
    public String token;
    public String sign;

    @Override
    public byte[] serialize() {
        setUri(131093);
        writeInt(clientType);
        writeLong(uid);
        writeShort(platform);
        writeInt(version);
        writeString(deviceId);
        writeShort(authType);
        writeShort(subType);
        writeString(token);
        writeString(sign);
        return super.serialize();
    }

}
