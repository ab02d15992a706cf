package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;
import com.meituan.android.common.locate.navipos.CoordinateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's shop search (/mapi/searchshop.mp), which recovering an account by
 * its shop starts from: the shops placed in the city asked for whose name or branch holds the key,
 * each with its region, address, score and distance (metres) from the point the request gives. A
 * shop the stand-in has no place for is not found. It gives the places by shop id, for a test to seed.
 */
public class ShopSearchAnswers {

    static final int PAGE = 20;

    /** Where a shop is, and its score (0 to 50). */
    public static class Place {
        public final int cityId;
        public final String region;
        public final String address;
        public final double latitude;
        public final double longitude;
        public int score = 40;

        public Place(int cityId, String region, String address, double latitude, double longitude) {
            this.cityId = cityId;
            this.region = region;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static Map<Integer, Place> register(MerchantApiServer server) {
        final Map<Integer, Place> places = new ConcurrentHashMap<>();
        server.route("/mapi/searchshop.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String key = call.param("key") == null ? "" : call.param("key").trim();
                if (key.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "搜索失败", "请输入门店名称");
                }
                int cityId = SessionAnswers.number(call.param("cityid"));
                double lat = decimal(call.param("latitude"));
                double lng = decimal(call.param("longtitude"));
                List<DPObject> found = new ArrayList<>();
                for (Map.Entry<Integer, Place> e : new java.util.TreeMap<>(places).entrySet()) {
                    MerchantApiState.Shop shop = state.shop(e.getKey());
                    Place p = e.getValue();
                    if (shop == null || p.cityId != cityId || !(shop.shopName.contains(key)
                            || (shop.branchName != null && shop.branchName.contains(key)))) {
                        continue;
                    }
                    found.add(new DPObject("MPShop").edit().putInt("ShopId", shop.shopId).putString("ShopName", shop.shopName)
                            .putString("BranchName", shop.branchName).putString("Score", String.valueOf(p.score))
                            .putString("MainRegionName", p.region).putString("Address", p.address)
                            .putString("Distance", String.format(Locale.US, "%.0f", CoordinateUtil.getDistance(lat, lng, p.latitude, p.longitude)))
                            .generate());
                }
                return SessionAnswers.page("MPShopList", found, call.param("start"), PAGE, "List");
            }
        });
        return places;
    }

    static double decimal(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
