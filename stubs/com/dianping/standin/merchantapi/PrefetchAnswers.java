package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchant API stand-in's answers for the page-data prefetch of MRN pages (mapi in its URL
 * form: the answer object carries the page's JSON as its "data" text): the shop a page shows,
 * looked up by its shopid. Register it with {@code PrefetchAnswers.register(server)}.
 */
public class PrefetchAnswers {

    public static void register(MerchantApiServer server) {
        server.route("/mapi/shop.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                int shopId;
                try {
                    shopId = Integer.parseInt(call.param("shopid"));
                } catch (RuntimeException e) {
                    throw new MerchantApiServer.ApiError(400, "参数错误", "shopid is required");
                }
                MerchantApiState.Shop shop = state.shop(shopId);
                if (shop == null) {
                    throw new MerchantApiServer.ApiError(404, "门店不存在", "no shop " + shopId);
                }
                try {
                    JSONObject data = new JSONObject()
                            .put("shopId", shop.shopId)
                            .put("shopName", shop.shopName)
                            .put("branchName", shop.branchName);
                    return new DPObject().edit().putString("data", data.toString()).generate();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
