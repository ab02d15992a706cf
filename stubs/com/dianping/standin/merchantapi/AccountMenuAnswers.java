package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

/**
 * The merchant API stand-in's answer to the account portal's menu
 * (/gateway/amp/general/app/account/manage/menu): for the account of the request's session, the
 * rows (menuName) and the app screen each opens (skipUrl): its phone number (bound or changed),
 * its password (found again and reset) and a sub-account added to it. A request with no session is
 * refused.
 */
public class AccountMenuAnswers {

    public static void register(MerchantApiServer server) {
        server.route("/gateway/amp/general/app/account/manage/menu", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                boolean hasPhone = account.phoneNo != null && !account.phoneNo.isEmpty();
                return new DPObject("AccountManageMenuResult").edit().putArray("accountManageMenuList", new DPObject[]{
                        menu(hasPhone ? "修改手机号" : "绑定手机号", "dpmer://modifyaccountphone"),
                        menu("找回密码", "dpmer://retrievetype"),
                        menu("添加子账号", "dpmer://addshopaccount")}).generate();
            }
        });
    }

    private static DPObject menu(String name, String skipUrl) {
        return new DPObject("AccountManageMenu").edit().putString("menuName", name).putString("skipUrl", skipUrl).generate();
    }
}
