package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to whether a shop has the VIP coupon records open
 * (/tuangou/app/getvipconsumerecordurl.mp): IsOpen for a shop in its set, with the records page
 * of the shop on the host the request went to. A request with no session is refused. It gives
 * the set of shops that have them open, for a test to seed.
 */
public class VerifyRecordAnswers {

    public static Set<Integer> register(MerchantApiServer server) {
        final Set<Integer> openShops = ConcurrentHashMap.newKeySet();
        server.route("/tuangou/app/getvipconsumerecordurl.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                if (state.session(call.param("edper")) == null) {
                    throw new MerchantApiServer.ApiError(401, "请求失败", "登录已失效，请重新登录");
                }
                int shopId;
                try {
                    shopId = Integer.parseInt(call.param("shopid"));
                } catch (RuntimeException e) {
                    shopId = 0;
                }
                boolean open = openShops.contains(shopId);
                return new DPObject("VipConsumeRecord").edit().putBoolean("IsOpen", open)
                        .putString("OpenUrl", open ? "https://" + call.host + "/tuangou/steward/vipconsumerecord?shopid=" + shopId : "")
                        .generate();
            }
        });
        return openShops;
    }
}
