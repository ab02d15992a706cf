/*
 * Builds the packet that starts a distribution request, filling a JSON payload from the app's
 * SecureInfo.
 */
package com.dianping.nvtunnelkit.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureHelper {

    static {
        b.a("1c7dadf3f989c498d2249e4bf50c0d95");
    }

    public static SecureProtocolData generateSecureProtocolDataForDistributionRequest(SecureInfo secureInfo) throws JSONException {
        SecureProtocolData dataPacket = new SecureProtocolData();
        dataPacket.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
        JSONObject payload = new JSONObject();
        // With null input the packet keeps only its flag; securePayload stays at its default.
        if (secureInfo == null) {
            return dataPacket;
        }
        // Example: appId 5, version "1.0", unionid "u1" gives {"i":5,"v":"1.0","p":1,"u":"u1"}; a
        // null string value drops its key.
        payload.put("i", secureInfo.appId);
        payload.put("v", secureInfo.appVersion);
        payload.put("p", SecureInfo.PLATFORM);
        payload.put("u", secureInfo.unionid);
        dataPacket.securePayload = payload.toString();
        return dataPacket;
    }
}
