/*
 * Builds the login request for a known user id, and it only serializes. The fields go out in the
 * order uid, appType, clientVersion, cookie, deviceData, alToken, platform, extra1 and extra2
 * after the URI, and the receiver must read them in that same order.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PLoginByUidReq extends CrcPacket {
    static {
        PaladinResources.register("d94c2a8415f290ca7afcc7681deffa03");
    }

    public long uid = 0;
    public short appType = 0;
    public int clientVersion = 0;
    public String cookie = null;
    public String deviceData = null;
    public String alToken = null;
    public short platform = 0;
    public String extra1 = null;
    public String extra2 = null;

    public PLoginByUidReq() {
    }

    public byte[] serialize() {
        // The URI must be set before the first field is written.
        setUri(196719);
        writeLong(uid);
        writeShort(appType);
        writeInt(clientVersion);
        writeString(cookie);
        writeString(deviceData);
        writeString(alToken);
        writeShort(platform);
        writeString(extra1);
        writeString(extra2);
        return super.serialize();
    }
}
