/*
 * Builds the packet that opens the key handshake: a SecureProtocolData flagged as a distribution
 * request, whose securePayload is a compact JSON string made from the fields of a
 * SecureRequestInfo.
 */
package com.dianping.nvtunnelkit.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionRequestBuilder {
    static {
        com.meituan.android.paladin.b.a("1c7dadf3f989c498d2249e4bf50c0d95");
    }

    public static SecureProtocolData buildDistributionRequest(SecureRequestInfo info) throws JSONException {
        SecureProtocolData dataPacket = new SecureProtocolData();
        dataPacket.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
        JSONObject payload = new JSONObject();
        // A null info still yields a packet that carries the request flag, but its securePayload
        // is left unset.
        if(info == null){
            return dataPacket;
        }
        payload.put("i", info.requestIndex);
        payload.put("v", info.version);
        payload.put("p", 1);
        payload.put("u", info.userToken);
        dataPacket.securePayload = payload.toString();
        return dataPacket;
    }
}
