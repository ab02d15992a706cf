package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers to the native home page (merchant/index/*): the title (the
 * signed-in account's shop name) and the list of home modules the server shows that account (by its
 * token). Register it with {@code HomeAnswers.register(server)}, which gives the module lists by
 * shop account id to fill (an account with none gets the two default modules). Each answer is for
 * the account of the request's session (its edper parameter or pragma-token header); without one
 * it is refused (401).
 */
public class HomeAnswers {

    public static Map<Integer, String[]> register(MerchantApiServer server) {
        final Map<Integer, String[]> modules = new ConcurrentHashMap<>();
        server.route("/merchant/index/loadnewindexheadername.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Shop shop = state.shop(account(call, state).shopId);
                if (shop == null) {
                    throw new MerchantApiServer.ApiError(400, "错误", "门店不存在");
                }
                return new DPObject("IndexHeader").edit().putString("ShopName", shop.shopName).generate();
            }
        });
        server.route("/merchant/index/homemodule.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String[] list = modules.get(account(call, state).shopAccountId);
                if (list == null) {
                    list = new String[]{"MTAHomeHighFrequencyModule", "MTAHomeFunctionEntryModule"};
                }
                return new DPObject("HomeModule").edit().putStringArray("Modules", list).generate();
            }
        });
        return modules;
    }

    private static MerchantApiState.Account account(MerchantApiServer.Call call, MerchantApiState state)
            throws MerchantApiServer.ApiError {
        String token = call.param("edper") != null ? call.param("edper") : call.header("pragma-token");
        MerchantApiState.Account account = state.session(token);
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
        }
        return account;
    }
}
