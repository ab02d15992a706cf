/*
 * Static-only checks on secure protocol packets; the private constructor blocks instantiation.
 */
package com.dianping.nvtunnelkit.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.meituan.android.paladin.b;

public class SecureProtocolUtils {

    static {
        b.a("05156cf7817bae5d4c7b1c2fc4c725b2");
    }

    private SecureProtocolUtils() {
    }

    public static boolean isKeyGenerateSecureProtocol(SecureProtocolData dataPacket) {
        if (dataPacket == null) {
            return false;
        }
        // A null packet gives false. Otherwise true only for the six key-related responses:
        // create, soon-expire, change, expired, missing TID and missing key. Any other flag gives
        // false.
        return dataPacket.flag == SecureProtocol.DataPacketType.CREATE_KEY_RESPONSE.getType() ||
                dataPacket.flag == SecureProtocol.DataPacketType.KEY_SOONEXPIRE_RESPONSE.getType() ||
                dataPacket.flag == SecureProtocol.DataPacketType.CHANGE_KEY_RESPONSE.getType() ||
                dataPacket.flag == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType() ||
                dataPacket.flag == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType() ||
                dataPacket.flag == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType();
    }
}
