package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers to the settings screen (dpmer://setting), each for the
 * account of the request's session: whether the account is offered the voice settings
 * (/merchant/index/config.mp, Status) and the descriptions its rows show beside their names
 * (/merchant/common/getsettinglist.mp, settingItemList of name and desc). It gives its
 * {@link Data}, for a test to seed.
 */
public class SettingAnswers {

    /** What the answers come from. */
    public static class Data {
        /** Each account's (by shop account id) row descriptions, row name to text, in order. */
        public final Map<Integer, Map<String, String>> descriptions = new ConcurrentHashMap<>();
        /** The accounts (by shop account id) not offered the voice settings. */
        public final Set<Integer> withoutVoice = ConcurrentHashMap.newKeySet();
    }

    public static Data register(MerchantApiServer server) {
        final Data data = new Data();
        server.route("/merchant/index/config.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                return new DPObject("Config").edit()
                        .putBoolean("Status", !data.withoutVoice.contains(account.shopAccountId)).generate();
            }
        });
        server.route("/merchant/common/getsettinglist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Map<String, String> rows = data.descriptions.get(SessionAnswers.signedIn(call, state).shopAccountId);
                List<DPObject> items = new ArrayList<>();
                if (rows != null) {
                    for (Map.Entry<String, String> row : rows.entrySet()) {
                        items.add(new DPObject("SettingItem").edit().putString("name", row.getKey())
                                .putString("desc", row.getValue()).generate());
                    }
                }
                return new DPObject("SettingList").edit().putArray("settingItemList", items.toArray(new DPObject[0])).generate();
            }
        });
        return data;
    }
}
