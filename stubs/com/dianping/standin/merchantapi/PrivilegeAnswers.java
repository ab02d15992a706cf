package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answer to whether the signed-in account holds a function
 * (/mapi/checkprivilege.mp, the function's flag in "privilegeflag": 4 deal management): an account
 * given a set of flags holds those alone, any other (a shop's own account) holds them all. Without
 * it the answer names the shop and its administrator, the shop's first account. It gives the flags
 * granted by shop account id, for a test to seed.
 */
public class PrivilegeAnswers {

    public static Map<Integer, Set<Integer>> register(MerchantApiServer server) {
        final Map<Integer, Set<Integer>> granted = new ConcurrentHashMap<>();
        server.route("/mapi/checkprivilege.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                Set<Integer> flags = granted.get(account.shopAccountId);
                boolean has = flags == null || flags.contains(SessionAnswers.number(call.param("privilegeflag")));
                DPObject.Editor answer = new DPObject("PrivilegeResult").edit().putBoolean("HasPrivilege", has);
                if (!has) {
                    MerchantApiState.Shop shop = state.shop(account.shopId);
                    List<MerchantApiState.Account> accounts = state.accountsOfShop(account.shopId);
                    MerchantApiState.Account admin = accounts.isEmpty() ? account : accounts.get(0);
                    answer.putString("CustomerName", shop == null ? "" : shop.shopName)
                            .putString("AdminAccount", admin.accountName)
                            .putString("AdminName", admin.name == null ? admin.accountName : admin.name)
                            .putString("AdminPhone", admin.phoneNo);
                }
                return answer.generate();
            }
        });
        return granted;
    }
}
