package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Locale;
import java.util.Random;

/**
 * The merchant API stand-in's answers for verification codes and password recovery: a code texted
 * to a phone and its check (a phone login gets its account signed in), the code texted to the phone
 * of an account name, the accounts bound to a phone or kept by a shop (a page at a time), and a new
 * password set and texted to the account's phone; a signed-in account's phone checked by code
 * (mobileverifytype 8) becomes its phone; and the password or name change of a signed-in account
 * (forced after a login that asks for it), and binding a phone to a signed-in account that has none
 * (/mapi/bindphone.mp, forced after a login the same way: the account with its new session). Settling in texts a code the same way and registers a
 * phone's account (or names the accounts the phone has already); registering by phone creates the
 * checked phone's account, whose first password is set next.
 */
class RetrieveAnswers {

    private static final Random RANDOM = new Random();

    static void register(MerchantApiServer server) {
        final java.util.Set<String> checkedPhones = java.util.concurrent.ConcurrentHashMap.newKeySet();
        MerchantApiServer.Route sendCode = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String phone = call.param("phoneno");
                if (phone == null || phone.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "发送失败", "请输入手机号");
                }
                state.sendSmsCode(phone);
                return msg("验证码已发送");
            }
        };
        server.route("/mapi/sendverifycode.mp", sendCode);
        // settling in texts its code the same way
        server.route("/mapi/newsendverifycode.mp", sendCode);
        server.route("/mapi/checkverifycode.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String phone = call.param("phoneno");
                checkCode(state, phone, call.param("verifycode"));
                if ("6".equals(call.param("mobileverifytype"))) {
                    // registering by phone: the checked phone may now create its shop account
                    checkedPhones.add(phone);
                }
                if ("7".equals(call.param("mobileverifytype"))) {
                    // login by phone: the account of the phone signs in
                    MerchantApiState.Account account = state.findAccountByPhone(phone);
                    if (account == null) {
                        throw new MerchantApiServer.ApiError(400, "登录失败", "该手机号未绑定账号");
                    }
                    return AccountAnswers.loginResult(account, state.openSession(account), state);
                }
                MerchantApiState.Account signedIn = state.session(call.param("edper"));
                if ("8".equals(call.param("mobileverifytype")) && signedIn != null) {
                    // a signed-in account's phone check: the checked phone is the account's from now on
                    signedIn.phoneNo = phone;
                    return AccountAnswers.loginResult(signedIn, call.param("edper"), state);
                }
                return msg("验证成功");
            }
        });
        server.route("/mapi/sendverifycodebyaccount.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = state.findAccount(call.param("accountname"));
                if (account == null || account.phoneNo == null) {
                    throw new MerchantApiServer.ApiError(400, "发送失败", "账号不存在或未绑定手机");
                }
                state.sendSmsCode(account.phoneNo);
                return new DPObject("AccountPhone").edit()
                        .putString("PhoneNo", account.phoneNo)
                        .putString("InterCode", account.interCode)
                        .putString("ShopAccountId", String.valueOf(account.shopAccountId))
                        .generate();
            }
        });
        server.route("/mapi/checkverifycodesendpwd.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String phone = call.param("phoneno");
                checkCode(state, phone, call.param("verifycode"));
                return sendNewPassword(state, call.param("shopaccountid"), phone);
            }
        });
        server.route("/mapi/queryaccountbymobile.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.findAccountByPhone(call.param("phoneno"));
                DPObject[] list = new DPObject[account == null ? 0 : 1];
                if (account != null) {
                    list[0] = accountRow(account, state);
                }
                return new DPObject("ResultList").edit().putArray("List", list)
                        .putBoolean("IsEnd", true).putInt("RecordCount", list.length)
                        .putInt("NextStartIndex", list.length).generate();
            }
        });
        // the accounts of a shop, a page of PAGE from "start", for recovering one of them by shop
        server.route("/mapi/queryaccountshopinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                int shopId;
                int start;
                try {
                    shopId = Integer.parseInt(call.param("shopid"));
                    start = call.param("start") == null ? 0 : Integer.parseInt(call.param("start"));
                } catch (RuntimeException e) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "门店不存在");
                }
                if (state.shop(shopId) == null) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "门店不存在");
                }
                java.util.List<MerchantApiState.Account> accounts = state.accountsOfShop(shopId);
                int end = Math.min(accounts.size(), start + PAGE);
                java.util.List<DPObject> list = new java.util.ArrayList<>();
                for (int i = start; i < end; i++) {
                    list.add(accountRow(accounts.get(i), state));
                }
                return new DPObject("ResultList").edit().putArray("List", list.toArray(new DPObject[0]))
                        .putBoolean("IsEnd", end >= accounts.size()).putInt("RecordCount", accounts.size())
                        .putInt("StartIndex", start).putInt("NextStartIndex", end)
                        .putString("EmptyMsg", "该门店没有账号").generate();
            }
        });
        server.route("/mapi/modifypassword.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String edper = call.param("edper");
                MerchantApiState.Account account = state.session(edper);
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "修改失败", "登录已失效，请重新登录");
                }
                String newPwd = call.param("newpwd");
                if (!account.password.equals(call.param("currentpwd"))) {
                    throw new MerchantApiServer.ApiError(400, "修改失败", "原密码错误");
                }
                if (newPwd == null || newPwd.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "修改失败", "请输入新密码");
                }
                account.password = newPwd;
                account.needChangePwd = false;
                return AccountAnswers.loginResult(account, edper, state);
            }
        });
        server.route("/mapi/modifyaccountname.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                // A new name for the signed-in account: one that another account or phone goes by is taken.
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                String name = call.param("accountname");
                if (name == null || name.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "修改失败", "请输入账号");
                }
                MerchantApiState.Account holder = state.findAccount(name);
                if (holder != null && holder != account) {
                    throw new MerchantApiServer.ApiError(400, "修改失败", "该账号已被使用");
                }
                account.accountName = name;
                return AccountAnswers.loginResult(account, call.param("edper"), state);
            }
        });
        server.route("/mapi/sendpwdmsg.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return sendNewPassword(state, call.param("shopaccountid"), call.param("phoneno"));
            }
        });
        server.route("/mapi/registerphoneaccount.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                // Settling in with a phone: a phone that has accounts already is told so (with its first
                // account), a new one gets an account named by the phone, signed in.
                String phone = call.param("phoneno");
                String password = call.param("password");
                if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "注册失败", "请输入手机号和密码");
                }
                java.util.List<MerchantApiState.Account> bound = state.accountsByPhone(phone);
                if (!bound.isEmpty()) {
                    return new DPObject("RegisterResult").edit().putInt("BindAccountCount", bound.size())
                            .putObject("MerchantAccount", new DPObject("ShopAccount").edit()
                                    .putString("AccountName", bound.get(0).accountName)
                                    .putString("BigFace", bound.get(0).userImageUrl).generate())
                            .generate();
                }
                MerchantApiState.Account account = state.addAccount(new MerchantApiState.Account(
                        NEW_ACCOUNT_IDS.incrementAndGet(), 0, phone, password, phone));
                return new DPObject("RegisterResult").edit().putInt("BindAccountCount", 0)
                        .putObject("MerchantAccount", AccountAnswers.loginResult(account, state.openSession(account), state))
                        .putString("Url", "").generate();
            }
        });
        server.route("/mapi/createshopaccount.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                // Registering by phone: a phone whose code was checked, and that has no account yet, gets
                // one named by the phone; its password is set next (changepwd).
                String phone = call.param("phoneno");
                if (phone == null || !checkedPhones.remove(phone)) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "请先验证手机号");
                }
                if (!state.accountsByPhone(phone).isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "创建失败", "该手机号已注册");
                }
                MerchantApiState.Account account = state.addAccount(new MerchantApiState.Account(
                        NEW_ACCOUNT_IDS.incrementAndGet(), 0, phone, "", phone));
                return AccountAnswers.loginResult(account, null, state);
            }
        });
        server.route("/mapi/bindphone.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = state.session(call.param("edper"));
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "绑定失败", "登录已失效，请重新登录");
                }
                String phone = call.param("phoneno");
                if (phone == null || phone.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "绑定失败", "请输入手机号");
                }
                account.phoneNo = phone;
                if (call.param("intercode") != null && !call.param("intercode").isEmpty()) {
                    account.interCode = call.param("intercode");
                }
                account.needBindPhone = false;
                return AccountAnswers.loginResult(account, state.openSession(account), state);
            }
        });
        server.route("/mapi/changepwd.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                // The first password of an account just registered by the phone it is bound to.
                MerchantApiState.Account account = state.findAccountByPhone(call.param("phoneno"));
                if (account == null || !String.valueOf(account.shopAccountId).equals(call.param("shopaccountid"))) {
                    throw new MerchantApiServer.ApiError(400, "设置失败", "账号与手机号不匹配");
                }
                String password = call.param("password");
                if (password == null || password.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "设置失败", "请输入密码");
                }
                account.password = password;
                return msg("密码设置成功");
            }
        });
        server.route("/mapi/registerbyepassport.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                // Settling in with a sign-in service account: its token names the account, which the
                // app is signed in to.
                MerchantApiState.Account account = state.session(call.param("edper"));
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "入驻失败", "登录已失效，请重新登录");
                }
                return new DPObject("RegisterResult").edit()
                        .putObject("MerchantAccount", AccountAnswers.loginResult(account, state.openSession(account), state))
                        .putString("Url", "").generate();
            }
        });
    }

    /** Ids of the accounts settling in creates, above those the state starts with. */
    private static final java.util.concurrent.atomic.AtomicInteger NEW_ACCOUNT_IDS = new java.util.concurrent.atomic.AtomicInteger(8000);

    private static void checkCode(MerchantApiState state, String phone, String code) throws MerchantApiServer.ApiError {
        String sent = state.smsCode(phone);
        if (sent == null || !sent.equals(code)) {
            throw new MerchantApiServer.ApiError(400, "验证失败", "验证码错误");
        }
    }

    /** The account (by id, bound to the phone) gets a new password, which is texted to the phone. */
    private static DPObject sendNewPassword(MerchantApiState state, String shopAccountId, String phone) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.findAccountByPhone(phone);
        if (account == null || !String.valueOf(account.shopAccountId).equals(shopAccountId)) {
            throw new MerchantApiServer.ApiError(400, "找回失败", "账号与手机号不匹配");
        }
        account.password = String.format(Locale.ROOT, "%08d", RANDOM.nextInt(100000000));
        return msg("账号和密码已发送至手机");
    }

    private static DPObject msg(String content) {
        return new DPObject("SimpleMsg").edit()
                .putString("Title", "")
                .putString("Content", content)
                .putInt("StatusCode", 200)
                .generate();
    }

    static final int PAGE = 20;

    /** An account as the recovery lists show it: its shop, name, kind, phone and modules. */
    private static DPObject accountRow(MerchantApiState.Account account, MerchantApiState state) {
        MerchantApiState.Shop shop = state.shop(account.shopId);
        return new DPObject("ShopAccountShopInfo").edit()
                .putString("ShopAccountId", String.valueOf(account.shopAccountId))
                .putString("ShopName", shop == null ? "" : shop.shopName)
                .putString("AccountName", account.accountName)
                .putString("PhoneNo", account.phoneNo)
                .putString("InterCode", account.interCode)
                .putString("UserTypeStr", account.userType == 1 ? "管理员" : "员工")
                .putIntArray("Modules", new int[]{2, 4})
                .generate();
    }
}
