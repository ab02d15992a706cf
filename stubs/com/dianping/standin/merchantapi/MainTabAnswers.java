package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to the home screen's bottom tab list
 * (merchant/index/loadappindextab.mp, which AppNavigator asks before it opens dpmer://home): the tabs
 * the server shows the account of the request's session (its edper parameter or pragma-token
 * header), each a BottomTab of Url, Name and ElementId, under BottomTabList. Register it with
 * {@code MainTabAnswers.register(server)}, which gives the tab lists (url, name pairs) by shop account
 * id to fill; an account with none has an empty list. Without a session the request is refused (401).
 */
public class MainTabAnswers {

    public static Map<Integer, String[][]> register(MerchantApiServer server) {
        final Map<Integer, String[][]> tabs = new ConcurrentHashMap<>();
        server.route("/merchant/index/loadappindextab.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String token = call.param("edper") != null ? call.param("edper") : call.header("pragma-token");
                MerchantApiState.Account account = state.session(token);
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
                }
                String[][] list = tabs.get(account.shopAccountId);
                DPObject[] bottom = new DPObject[list == null ? 0 : list.length];
                for (int i = 0; i < bottom.length; i++) {
                    bottom[i] = new DPObject("BottomTab").edit().putString("Url", list[i][0])
                            .putString("Name", list[i][1]).putString("ElementId", list[i][1]).generate();
                }
                return new DPObject("MainTab").edit().putArray("BottomTabList", bottom).generate();
            }
        });
        return tabs;
    }
}
