package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for the beauty-shop tools (美店宝): the tab bar
 * (/beauty/beautyqrcodebar.api) gives the signed-in account's tools, each a web page of its shop
 * with its icons, or none for an account that has no beauty tools. It gives the tools by shop
 * account id, for a test to seed.
 */
public class BeautyAnswers {

    /** One tool of a beauty shop: a tab of the tool screen. */
    public static class Tool {
        public final String elementId;
        public final String name;
        /** The icon names of the tab, picked and not. */
        public final String icon;
        public boolean showHead = true;

        public Tool(String elementId, String name, String icon) {
            this.elementId = elementId;
            this.name = name;
            this.icon = icon;
        }
    }

    public static Map<Integer, List<Tool>> register(MerchantApiServer server) {
        final Map<Integer, List<Tool>> tools = new ConcurrentHashMap<>();
        server.route("/beauty/beautyqrcodebar.api", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                List<Tool> own = tools.get(account.shopAccountId);
                List<DPObject> tabs = new ArrayList<>();
                if (own != null) {
                    for (Tool t : own) {
                        tabs.add(new DPObject("BeautyTab").edit().putString("TabName", t.name)
                                .putString("ElementId", t.elementId)
                                .putString("ClickIconName", t.icon + "_selected").putString("UnClickIconName", t.icon)
                                .putBoolean("IsShowHead", t.showHead)
                                .putString("ClickUrl", "https://beauty.merchant.example/" + t.elementId + "?shopid=" + account.shopId)
                                .generate());
                    }
                }
                return new DPObject("BeautyTabBar").edit().putArray("TabList", tabs.toArray(new DPObject[0])).generate();
            }
        });
        return tools;
    }
}
