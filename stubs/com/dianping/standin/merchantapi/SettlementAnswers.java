package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for a shop's settlement method (tuangou/app): the businesses
 * with their settlement options, the checked one marked (/tuangou/app/findsettlementdeallist.mp),
 * and the change of one business's option (/tuangou/app/changewithdrawmethod.mp). A request with no
 * session or an option the business does not offer is refused. Register it with
 * {@code SettlementAnswers.register(server, productType, productName, optionNames...)}: option i has
 * SettlementType i + 1, and the first is checked. It gives the checked type per session account and
 * product ("shopAccountId/productType").
 */
public class SettlementAnswers {

    public static Map<String, Integer> register(MerchantApiServer server, final int productType, final String productName,
                                                final String... optionNames) {
        final Map<String, Integer> checked = new ConcurrentHashMap<>();
        server.route("/tuangou/app/findsettlementdeallist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String key = signedIn(call, state).shopAccountId + "/" + productType;
                int current = checked.containsKey(key) ? checked.get(key) : 1;
                DPObject[] options = new DPObject[optionNames.length];
                for (int i = 0; i < options.length; i++) {
                    options[i] = new DPObject("SettlementType").edit().putInt("SettlementType", i + 1)
                            .putString("SettlementName", optionNames[i])
                            .putString("SettlementDescription", optionNames[i] + "结算")
                            .putBoolean("IsChecked", i + 1 == current).generate();
                }
                DPObject product = new DPObject("SettlementProduct").edit().putInt("ProductType", productType)
                        .putString("ProductName", productName).putArray("SettlementTypeList", options).generate();
                return new DPObject("SettlementList").edit().putArray("List", new DPObject[]{product}).generate();
            }
        });
        server.route("/tuangou/app/changewithdrawmethod.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = signedIn(call, state);
                int rule;
                try {
                    rule = Integer.parseInt(call.param("ruleid"));
                } catch (RuntimeException e) {
                    rule = 0;
                }
                if (!String.valueOf(productType).equals(call.param("productcode")) || rule < 1 || rule > optionNames.length) {
                    throw new MerchantApiServer.ApiError(400, "修改失败", "该结算方式不可选");
                }
                checked.put(account.shopAccountId + "/" + productType, rule);
                return new DPObject("SimpleMsg").edit().putInt("Code", 200)
                        .putString("Content", "结算方式已改为" + optionNames[rule - 1]).generate();
            }
        });
        return checked;
    }

    private static MerchantApiState.Account signedIn(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.session(call.param("edper"));
        if (account == null) {
            account = state.session(call.header("pragma-token"));
        }
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "请求失败", "登录已失效，请重新登录");
        }
        return account;
    }
}
