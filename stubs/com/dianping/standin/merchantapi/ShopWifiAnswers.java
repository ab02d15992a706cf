package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to a shop's Wi-Fi upload (addpoiwifi.mp, used to verify that
 * coupons are redeemed in the shop): it keeps the shop's Wi-Fi (name, MAC address, signal,
 * position) by shop id and refuses an upload for an unknown shop or with no network name or MAC.
 * Register it with {@code ShopWifiAnswers.register(server)}, which gives the kept Wi-Fi by shop id.
 */
public class ShopWifiAnswers {

    public static Map<Integer, Map<String, String>> register(MerchantApiServer server) {
        final Map<Integer, Map<String, String>> wifis = new ConcurrentHashMap<>();
        server.route("/merchant/poiwifi/addpoiwifi.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                int shopId;
                try {
                    shopId = Integer.parseInt(call.param("shopid"));
                } catch (RuntimeException e) {
                    shopId = 0;
                }
                if (state.shop(shopId) == null) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "门店不存在");
                }
                String ssid = call.param("ssid");
                String mac = call.param("mac");
                if (ssid == null || ssid.isEmpty() || mac == null || !mac.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "WiFi信息不完整");
                }
                wifis.put(shopId, new ConcurrentHashMap<>(call.params));
                return new DPObject("SimpleMsg").edit()
                        .putString("Title", "上传成功")
                        .putString("Content", state.shop(shopId).shopName + " 的WiFi " + ssid + " 已记录")
                        .putInt("StatusCode", 200)
                        .generate();
            }
        });
        return wifis;
    }
}
