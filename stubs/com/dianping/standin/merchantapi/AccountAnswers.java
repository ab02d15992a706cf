package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

/**
 * The merchant API stand-in's answers for signing in: login by name and password, login by the
 * token of an earlier session, the account behind a token (for the single sign-on offer), the
 * account behind a sign-in SDK token (loginbyedper), and sign-out.
 */
class AccountAnswers {

    static void register(MerchantApiServer server) {
        server.route("/mapi/login.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String user = call.param("user");
                String pass = call.param("pass");
                if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "登录失败", "请输入用户名和密码");
                }
                MerchantApiState.Account account = state.findAccount(user);
                if (account == null || !account.password.equals(pass)) {
                    throw new MerchantApiServer.ApiError(400, "登录失败", "用户名或密码错误");
                }
                return loginResult(account, state.openSession(account), state);
            }
        });
        server.route("/mapi/loginbytoken.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String token = call.param("token");
                MerchantApiState.Account account = state.session(token);
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "登录失败", "登录已失效，请重新登录");
                }
                state.closeSession(token);
                return loginResult(account, state.openSession(account), state);
            }
        });
        // After a sign-in through the sign-in SDK: the merchant account behind its token (edper).
        server.route("/mapi/loginbyedper.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String edper = call.param("edper");
                MerchantApiState.Account account = state.session(edper);
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "登录失败", "登录已失效，请重新登录");
                }
                return loginResult(account, edper, state);
            }
        });
        server.route("/mapi/recordloginsuccess.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                if (state.session(call.param("edper")) == null) {
                    throw new MerchantApiServer.ApiError(401, "请求失败", "登录已失效");
                }
                return new DPObject("SimpleMsg").edit()
                        .putString("Title", "")
                        .putString("Content", "")
                        .putInt("StatusCode", 200)
                        .generate();
            }
        });
        // Sign-out: the session of the edper ends.
        server.route("/mapi/logoutnew.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String edper = call.param("edper");
                if (state.session(edper) == null) {
                    throw new MerchantApiServer.ApiError(401, "退出失败", "登录已失效");
                }
                state.closeSession(edper);
                return new DPObject("SimpleMsg").edit()
                        .putString("Title", "退出成功")
                        .putString("Content", "")
                        .putInt("StatusCode", 200)
                        .generate();
            }
        });
        server.route("/mapi/getuserinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("token"));
                DPObject.Editor info = new DPObject("UserInfo").edit().putBoolean("SSOFlag", account != null);
                if (account != null) {
                    info.putString("UserName", account.accountName)
                            .putString("UserImageUrl", account.userImageUrl)
                            .putInt("ShopAccountId", account.shopAccountId);
                }
                return info.generate();
            }
        });
    }

    /** The signed-in account as the login screen and the account service read it. */
    static DPObject loginResult(MerchantApiState.Account account, String token, MerchantApiState state) {
        MerchantApiState.Shop shop = state.shop(account.shopId);
        return new DPObject("ShopAccount").edit()
                .putInt("ShopAccountId", account.shopAccountId)
                .putInt("ShopId", account.shopId)
                .putString("ShopName", shop == null ? null : shop.shopName)
                .putString("AccountName", account.accountName)
                .putString("Edper", token)
                .putString("UnifyToken", token)
                .putInt("UserType", account.userType)
                .putInt("CustomerId", account.customerId)
                .putString("PhoneNo", account.phoneNo)
                .putString("InterCode", account.interCode)
                .putString("Region", account.region)
                .putBoolean("NeedBindPhone", account.needBindPhone)
                .putBoolean("NeedChangePwd", account.needChangePwd)
                .putInt("InterceptRequirement", account.interceptRequirement)
                .generate();
    }
}
