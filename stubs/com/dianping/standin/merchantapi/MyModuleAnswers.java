package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers to the native "my" page (fragment/UserMyFragment): its rows
 * (mapi/mymodulenew.mp: the account's shop and kind, its face, and the rows my account, WeChat
 * binding, its state shown beside it, and settings) and the WeChat unbinding (mapi/weixinaccountunbind.mp). Each is for the
 * account of the request's session (its pragma-token header; none is refused, 401). register
 * hands back the shop account ids whose account is bound to a WeChat user: the binding row
 * (ItemId 20) has ItemStatus 1 while bound, which the page turns into the unbind offer; unbinding
 * an account that is not bound is refused in the answer's Status.
 */
public class MyModuleAnswers {

    public static Set<Integer> register(MerchantApiServer server) {
        final Set<Integer> boundToWeixin = ConcurrentHashMap.newKeySet();
        server.route("/mapi/mymodulenew.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = account(call, state);
                MerchantApiState.Shop shop = state.shop(account.shopId);
                boolean bound = boundToWeixin.contains(account.shopAccountId);
                DPObject[] items = {
                        item(1, 1, "我的账号", "dpmer://myaccount", 0, ""),
                        item(20, 1, "微信绑定", "", bound ? 1 : 0,
                                "{\"des\":\"" + (bound ? "已绑定" : "未绑定") + "\",\"color\":\"#999999\"}"),
                        item(2, 2, "设置", "dpmer://setting", 0, ""),
                };
                // the page's account kinds: 0 manager, 1 branch, 2 not verified (the account's user type 2, 1, other)
                int kind = account.userType == 2 ? 0 : account.userType == 1 ? 1 : 2;
                return new DPObject("MyModuleNew").edit()
                        .putString("CustomerShopName", shop == null ? "" : shop.shopName)
                        .putString("ShopAccountName", account.accountName).putInt("ShopAccountType", kind)
                        .putArray("ItemList", items)
                        .putObject("ShopAccountProfile", new DPObject("ShopAccountProfile").edit()
                                .putString("Face", account.userImageUrl).generate())
                        .generate();
            }
        });
        server.route("/mapi/weixinaccountunbind.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = account(call, state);
                if (!boundToWeixin.remove(account.shopAccountId)) {
                    return new DPObject("SimpleMsg").edit().putInt("Status", 400)
                            .putString("Message", "该账号未绑定微信").generate();
                }
                return new DPObject("SimpleMsg").edit().putInt("Status", 200).putString("Message", "解绑成功").generate();
            }
        });
        return boundToWeixin;
    }

    private static DPObject item(int id, int group, String title, String url, int status, String extend) {
        return new DPObject("MyModuleItemNew").edit().putInt("ItemId", id).putInt("GroupId", group)
                .putString("Title", title).putString("ActionUrl", url).putInt("ItemStatus", status)
                .putString("ItemExtend", extend)
                .putString("IconUrl", "").putString("GaLabel", "").putString("BidTap", "").generate();
    }

    private static MerchantApiState.Account account(MerchantApiServer.Call call, MerchantApiState state)
            throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.session(call.header("pragma-token"));
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
        }
        return account;
    }
}
