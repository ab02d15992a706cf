package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the time server that com.meituan.android.time.SntpClock syncs with
 * (/api/currentms): the server's clock at the moment of the request, as JSON {"currentMs": ...}.
 * The server's clock runs MerchantApiState.clockSkewMillis ahead of this machine's, as a server's
 * clock may differ from a device's.
 */
public class TimeAnswers {

    public static void register(MerchantApiServer server) {
        server.route("/api/currentms", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                long now = System.currentTimeMillis() + state.clockSkewMillis;
                return ("{\"currentMs\":" + now + "}").getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
