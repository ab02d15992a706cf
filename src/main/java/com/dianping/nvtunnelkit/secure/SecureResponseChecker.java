/*
 * Gives a static check for whether a received packet's flag matches one of six key-management
 * response types. The private constructor keeps the class from being instantiated.
 */
package com.dianping.nvtunnelkit.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

public class SecureResponseChecker {
    static {
        com.meituan.android.paladin.b.a("05156cf7817bae5d4c7b1c2fc4c725b2");
    }

    private  SecureResponseChecker(){

    }

    /**
     * Returns false for null. The flag is compared with each response type's getType value, so any
     * other flag, including other secure-protocol types, yields false.
     */
    public static boolean isSecureResponse(SecureProtocolData dataPacket){
        if(dataPacket == null){
            return false;
        }

        if(dataPacket.flag == SecureProtocol.DataPacketType.CREATE_KEY_RESPONSE.getType()
                || dataPacket.flag == SecureProtocol.DataPacketType.KEY_SOONEXPIRE_RESPONSE.getType()
                || dataPacket.flag == SecureProtocol.DataPacketType.CHANGE_KEY_RESPONSE.getType()
                || dataPacket.flag == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType()
                || dataPacket.flag == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType()
                || dataPacket.flag == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType()){
            return true;
        }

        return false;
    }
}
