/*
 * Builds the account-and-password login request, and it only serializes. The four strings account,
 * password, deviceId and deviceName go first, then the short platform, the int appVersion and the
 * short protocolVersion, then extra1 and extra2. The receiver must read them in exactly this
 * order.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PLoginReq extends CrcPacket {
    static {
        PaladinResources.register("2ddfca03e0606c4791d02f5ca83bd693");
    }

    public String account = null;
    public String password = null;
    public String deviceId = null;
    public String deviceName = null;
    public short platform = 0;
    public int appVersion = 0;
    public short protocolVersion = 0;
    public String extra1 = null;
    public String extra2 = null;

    public PLoginReq() {
    }

    @Override
    public byte[] serialize() {
        // The URI is set before any field is written.
        setUri(196721);
        writeString(account);
        writeString(password);
        writeString(deviceId);
        writeString(deviceName);
        writeShort(platform);
        writeInt(appVersion);
        writeShort(protocolVersion);
        writeString(extra1);
        writeString(extra2);
        return super.serialize();
    }

}
