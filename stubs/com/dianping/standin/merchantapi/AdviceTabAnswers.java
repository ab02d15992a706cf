package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answer to the business advisor's tab list (/mda/mapi/querytabs.mp,
 * which the 经营参谋 tab and dpmer://managesuggestion ask): the advice tabs the server holds, each a
 * title and its page, under adviceTabModuleList; each tab's actionUrl opens its page for the
 * session's account (shop account and shop id) over the date type the request names
 * (defaultdatetype). Without a session the request is refused (401). It gives the tabs (title, page
 * name), for a test to change.
 */
public class AdviceTabAnswers {

    static final String PAGES = "https://h5.merchant.example/app/merchant-data-mobile-static/";

    public static List<String[]> register(MerchantApiServer server) {
        final List<String[]> tabs = new CopyOnWriteArrayList<>(new String[][]{
                {"经营数据", "business"}, {"客流分析", "customer"}, {"经营建议", "advice"}});
        server.route("/mda/mapi/querytabs.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                String dateType = call.param("defaultdatetype") == null ? "" : call.param("defaultdatetype");
                String query = "?shopaccountid=" + account.shopAccountId + "&shopid=" + account.shopId
                        + "&datetype=" + URLEncoder.encode(dateType, StandardCharsets.UTF_8);
                DPObject[] list = new DPObject[tabs.size()];
                for (int i = 0; i < list.length; i++) {
                    list[i] = new DPObject("AdviceTabModule").edit().putString("title", tabs.get(i)[0])
                            .putString("actionUrl", PAGES + tabs.get(i)[1] + ".html" + query).generate();
                }
                return new DPObject("AdviceTabs").edit().putArray("adviceTabModuleList", list).generate();
            }
        });
        return tabs;
    }
}
