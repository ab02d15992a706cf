package com.dianping.standin.merchantapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The merchant sign-in service's (epassport /bizapi and /gw) answers in the stand-in: sign in by
 * account name and password (a /gw form comes as a JSON body) or by phone and a texted code, find a
 * password again with a code texted to the account's phone, change it or the contact name when
 * signed in, change the sign-in name, bind another phone (or a first one when the sign-in asks for it), sign up a new account by phone (with a password, or by the number and a texted code alone), sign in by a code read out in a call, and sign out of the session a token names. Answers are the service's JSON envelope: {"data": ...} or {"error": {"code", "message"}}, worked out from the request and the
 * stand-in's accounts and sessions.
 */
class EPassportAnswers {

    /** The envelope's error codes the stand-in uses. */
    static final int ERROR_BAD_PARAMS = 1001;
    /** The SDK reads 1001 as a wrong account or password (2002 would ask for an SMS check instead). */
    static final int ERROR_WRONG_PASSWORD = 1001;
    static final int ERROR_TOKEN_INVALID = 2015;
    static final int ERROR_NO_ACCOUNT = 1004;
    static final int ERROR_WRONG_SMS_CODE = 1005;
    static final int ERROR_LOGIN_TAKEN = 1006;
    /** A password sign-in that must be confirmed with a code texted to the account's phone. */
    static final int ERROR_NEED_SMS_CHECK = 2002;
    /** A gateway request that must pass the risk check (its request code) first. */
    static final int ERROR_NEED_VERIFY = 2019;
    /** A sign-in that needs a picture code, or whose picture code was wrong (each with a new picture's token). */
    static final int ERROR_NEED_CAPTCHA = 2001;
    static final int ERROR_WRONG_CAPTCHA = 2003;
    /** Wrong passwords after which an account's sign-in needs a picture code. */
    static final int CAPTCHA_AFTER = 3;
    /** The bind answer's code for a phone another account holds (the SDK offers a forced bind). */
    static final int ERROR_PHONE_BOUND = 1018;
    /** The phone sign-in's code for a phone that several accounts hold (the SDK lets one be chosen). */
    static final int ERROR_SEVERAL_ACCOUNTS = 1046;
    /** The QR sign-in's code for a code that is unknown, used or ended (the scanner shows its message). */
    static final int ERROR_QR_EXPIRED = 12001;

    /** Seconds a token stays valid, and until it should be refreshed. */
    static final int EXPIRE_IN = 7 * 24 * 3600;
    static final int REFRESH_IN = 6 * 24 * 3600;
    /** Ids of the accounts signed up here. */
    private static final java.util.concurrent.atomic.AtomicInteger nextAccountId = new java.util.concurrent.atomic.AtomicInteger(6001);

    static void register(MerchantApiServer server) {
        // The account sign-in; the takeaway identity check (loginv5) signs in by the same account values.
        MerchantApiServer.Route accountLogin = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String login = call.param("login");
                String password = call.param("password");
                if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入账号和密码");
                }
                MerchantApiState.Account account = state.findAccount(login);
                // After a few wrong passwords the account's sign-in needs a picture code as well.
                if (account != null && account.wrongPasswords >= CAPTCHA_AFTER) {
                    String code = call.param("captcha_code");
                    if (code == null || code.isEmpty()) {
                        return captchaError(state, ERROR_NEED_CAPTCHA, "请输入图片验证码");
                    }
                    if (!code.equals(state.captchaCode(call.param("captcha_v_token")))) {
                        return captchaError(state, ERROR_WRONG_CAPTCHA, "图片验证码错误");
                    }
                }
                if (account == null || !account.password.equals(password)) {
                    if (account != null) {
                        account.wrongPasswords++;
                    }
                    return error(ERROR_WRONG_PASSWORD, "账号或密码错误");
                }
                account.wrongPasswords = 0;
                // An account under the risk check signs in once a code texted to its phone comes along.
                if (account.needSmsCheck && !"1".equals(call.param("sms_verify"))) {
                    try {
                        return json(new JSONObject().put("error", new JSONObject().put("code", ERROR_NEED_SMS_CHECK)
                                .put("message", "请验证手机号").put("maskMobile", mask(account.phoneNo))));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (account.needSmsCheck && (state.smsCode(account.phoneNo) == null
                        || !state.smsCode(account.phoneNo).equals(call.param("sms_code")))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                return signedIn(call, state, account);
            }
        };
        server.route("/bizapi/loginv3", accountLogin);
        server.route("/bizapi/loginv5", accountLogin);
        // The older phone sign-in: a code texted to the number, then the number and that code sign
        // in the account the phone is bound to (the takeaway identity check's code request is V2).
        MerchantApiServer.Route sendMobileLoginSms = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入手机号");
                }
                state.sendSmsCode(mobile);
                return result(1);
            }
        };
        server.route("/bizverify/sendMobileLoginSms", sendMobileLoginSms);
        server.route("/bizverify/sendMobileLoginSmsV2", sendMobileLoginSms);
        server.route("/bizapi/mobileloginv3", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                String sent = mobile == null ? null : state.smsCode(mobile);
                if (sent == null || !sent.equals(call.param("sms_code"))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                MerchantApiState.Account account = state.findAccountByPhone(mobile);
                if (account == null) {
                    return error(ERROR_NO_ACCOUNT, "该手机号未绑定账号");
                }
                return signedIn(call, state, account);
            }
        });
        // The voice-code phone sign-in: a code read out by a call to the number, then the number and
        // that code sign in the account the phone is bound to.
        server.route("/bizverify/sendMobileLoginVoiceCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入手机号");
                }
                state.sendSmsCode(mobile);
                return result(1);
            }
        });
        server.route("/bizapi/mobileLoginViaVoiceV2", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                String sent = mobile == null ? null : state.smsCode(mobile);
                if (sent == null || !sent.equals(call.param("voice_code"))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                MerchantApiState.Account account = state.findAccountByPhone(mobile);
                if (account == null) {
                    return error(ERROR_NO_ACCOUNT, "该手机号未绑定账号");
                }
                return signedIn(call, state, account);
            }
        });
        // Signing up by phone: the number with the code texted to it and a password make a new
        // account named by the number, signed in at once; a number an account holds is refused.
        server.route("/bizapi/signupv4", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                String login = call.param("login");
                String password = call.param("password");
                if (mobile == null || mobile.isEmpty() || login == null || login.isEmpty() || password == null || password.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入手机号、验证码和密码");
                }
                String sent = state.smsCode(mobile);
                if (sent == null || !sent.equals(call.param("sms_code"))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                if (state.findAccount(login) != null || state.findAccountByPhone(mobile) != null) {
                    return error(ERROR_LOGIN_TAKEN, "该手机号已注册");
                }
                MerchantApiState.Account account = state.addAccount(
                        new MerchantApiState.Account(nextAccountId.getAndIncrement(), 0, login, password, mobile));
                return signedIn(call, state, account);
            }
        });
        // The older sign-up's last step: after its number's texted code was checked, a sign-in
        // name and password make a new account on that number, signed in at once.
        server.route("/bizapi/signupv3", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                String login = call.param("login");
                String password = call.param("password");
                if (mobile == null || mobile.isEmpty() || login == null || login.isEmpty() || password == null || password.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入账号和密码");
                }
                if (state.smsCode(mobile) == null) {
                    return error(ERROR_WRONG_SMS_CODE, "请先验证手机号");
                }
                if (state.findAccount(login) != null || state.findAccountByPhone(mobile) != null) {
                    return error(ERROR_LOGIN_TAKEN, "该账号或手机号已注册");
                }
                MerchantApiState.Account account = state.addAccount(
                        new MerchantApiState.Account(nextAccountId.getAndIncrement(), 0, login, password, mobile));
                return signedIn(call, state, account);
            }
        });
        // The newer sign-up by phone alone: a code texted to a number no account holds, then the
        // number with that code makes a new account named by the number, signed in at once.
        server.route("/gw/account/merchantsignup/sendSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return gwError(ERROR_BAD_PARAMS, "请输入手机号");
                }
                if (state.findAccountByPhone(mobile) != null) {
                    return gwError(ERROR_LOGIN_TAKEN, "该手机号已注册");
                }
                state.sendSmsCode(mobile);
                return gwDone();
            }
        });
        server.route("/gw/account/merchantsignup", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                String code = gwParam(call, "smsCode");
                if (mobile == null || code == null || !code.equals(state.smsCode(mobile))) {
                    return gwError(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                if (state.findAccount(mobile) != null || state.findAccountByPhone(mobile) != null) {
                    return gwError(ERROR_LOGIN_TAKEN, "该手机号已注册");
                }
                MerchantApiState.Account account = state.addAccount(
                        new MerchantApiState.Account(nextAccountId.getAndIncrement(), 0, mobile, "", mobile));
                return gwSignedIn(state, account);
            }
        });
        // The newer gateway's password sign-in: {"statusCode": 0, "data": {accessToken, bizAcct,
        // needChange}}, or a non-zero statusCode with its statusMessage.
        server.route("/gw/login/password", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String login = gwParam(call, "login");
                String password = gwParam(call, "password");
                if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
                    return gwError(ERROR_BAD_PARAMS, "请输入账号和密码");
                }
                MerchantApiState.Account account = state.findAccount(login);
                if (account == null || !account.password.equals(password)) {
                    return gwError(ERROR_WRONG_PASSWORD, "账号或密码错误");
                }
                // An account under the risk check signs in once the risk check (a code texted to
                // its phone) has passed: the request comes again with the check's codes.
                if (account.needSmsCheck) {
                    YodaAnswers yoda = server.answers(YodaAnswers.class);
                    String requestCode = gwParam(call, "requestCode");
                    String passed = requestCode == null ? null : yoda.responseCode(requestCode);
                    if (passed == null || !passed.equals(gwParam(call, "responseCode"))) {
                        return gwNeedVerify(yoda.challenge(account.phoneNo));
                    }
                }
                return gwSignedIn(state, account);
            }
        });
        // The phone sign-in: a code texted to an account's phone number, then the number and that
        // code sign the account in as the password does.
        server.route("/gw/login/sendSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return gwError(ERROR_BAD_PARAMS, "请输入手机号");
                }
                // Texted to any phone: a phone that holds no account hears so at the sign-in.
                state.sendSmsCode(mobile);
                return gwDone();
            }
        });
        // The same code read out in a call to the phone instead.
        server.route("/gw/login/sendVoiceCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return gwError(ERROR_BAD_PARAMS, "请输入手机号");
                }
                state.sendSmsCode(mobile);
                return gwDone();
            }
        });
        server.route("/gw/login/mobile", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                String code = gwParam(call, "smsCode");
                java.util.List<MerchantApiState.Account> holders = state.accountsByPhone(mobile);
                // The number under another calling code is another phone.
                String interCode = gwParam(call, "interCode");
                if (interCode != null) {
                    holders.removeIf(account -> !account.interCode.equals("+" + interCode));
                }
                if (code == null || !code.equals(state.smsCode(mobile))) {
                    return gwError(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                if (holders.isEmpty()) {
                    return gwError(ERROR_NO_ACCOUNT, "该手机号未绑定账号");
                }
                // Several accounts on the phone: the list to choose from (each with its ticket),
                // then the number and code again with the chosen account's ticket.
                String ticket = gwParam(call, "ticket");
                if (ticket == null && holders.size() > 1) {
                    return gwChooseAccount(holders);
                }
                for (MerchantApiState.Account account : holders) {
                    if (ticket == null || ticket.equals(String.valueOf(account.shopAccountId))) {
                        return gwSignedIn(state, account);
                    }
                }
                return gwError(ERROR_BAD_PARAMS, "所选账号无效");
            }
        });
        // Finding a password again: a code texted to the phone of the account named, checked,
        // then the new password set with that code.
        server.route("/bizverify/sendAccountSmsV2", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.findAccount(gwParam(call, "login"));
                if (account == null || account.phoneNo == null) {
                    return error(ERROR_NO_ACCOUNT, "账号不存在");
                }
                state.sendSmsCode(account.phoneNo);
                return result(1);
            }
        });
        server.route("/findaccount/maskmobileV2", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.findAccount(gwParam(call, "login"));
                if (account == null || account.phoneNo == null) {
                    return error(ERROR_NO_ACCOUNT, "账号不存在");
                }
                try {
                    return json(new JSONObject().put("data", new JSONObject().put("maskMobile", mask(account.phoneNo))));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/bizverify/verifyAccountSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.findAccount(gwParam(call, "login"));
                if (account == null || account.phoneNo == null) {
                    return error(ERROR_NO_ACCOUNT, "账号不存在");
                }
                String code = gwParam(call, "sms_code");
                if (code == null || !code.equals(state.smsCode(account.phoneNo))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                account.resetCodeChecked = true;
                return result(1);
            }
        });
        // Finding the account too: a code texted to a phone, then the accounts that phone holds,
        // one of which then sets its new password with that code.
        server.route("/bizverify/sendSmsCodeV2", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                if (mobile == null || state.accountsByPhone(mobile).isEmpty()) {
                    return error(ERROR_NO_ACCOUNT, "该手机号未绑定账号");
                }
                state.sendSmsCode(mobile);
                return result(1);
            }
        });
        server.route("/findaccount/listbymobile", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                String code = gwParam(call, "sms_code");
                if (mobile == null || code == null || !code.equals(state.smsCode(mobile))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                try {
                    org.json.JSONArray list = new org.json.JSONArray();
                    for (MerchantApiState.Account account : state.accountsByPhone(mobile)) {
                        account.resetCodeChecked = true;
                        list.put(new JSONObject().put("login", account.accountName)
                                .put("part_key", String.valueOf(account.shopId)));
                    }
                    return json(new JSONObject().put("data", new JSONObject().put("list", list)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/findaccount/resetpassword", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.findAccount(gwParam(call, "login"));
                if (account == null || account.phoneNo == null) {
                    return error(ERROR_NO_ACCOUNT, "账号不存在");
                }
                // The code comes along, or the account passed the code check just before (the older screen).
                String code = gwParam(call, "sms_code");
                if (!account.resetCodeChecked && (code == null || !code.equals(state.smsCode(account.phoneNo)))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                String password = gwParam(call, "newpassword");
                if (password == null || password.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入新密码");
                }
                account.password = password;
                account.resetCodeChecked = false;
                return result(1);
            }
        });
        // A signed-in account changes its contact name.
        server.route("/gw/account/modify/name", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(gwToken(call));
                String name = gwParam(call, "name");
                if (account == null) {
                    return gwError(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                if (name == null || name.trim().isEmpty()) {
                    return gwError(ERROR_BAD_PARAMS, "请输入姓名");
                }
                account.name = name;
                return gwDone();
            }
        });
        // A signed-in account changes its password: the old one must match.
        server.route("/bizapi/resetpassword", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("bizlogintoken"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                String password = gwParam(call, "newpassword");
                if (!account.password.equals(gwParam(call, "oldpassword"))) {
                    return error(ERROR_WRONG_PASSWORD, "原密码错误");
                }
                if (password == null || password.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入新密码");
                }
                account.password = password;
                account.needChangePwd = false;
                return result(1);
            }
        });
        // An account the sign-in said needs a phone binds one with a code texted to it (the gateway's form).
        server.route("/gw/account/bindPhone/sendSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = gwParam(call, "mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return gwError(ERROR_BAD_PARAMS, "请输入手机号");
                }
                if (state.findAccountByPhone(mobile) != null) {
                    return gwError(ERROR_PHONE_BOUND, "该手机号已绑定其他账号");
                }
                state.sendSmsCode(mobile);
                return gwDone();
            }
        });
        server.route("/gw/account/mobileBind", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String token = gwParam(call, "token");
                MerchantApiState.Account account = state.session(token != null && !token.isEmpty() ? token : gwToken(call));
                if (account == null) {
                    return gwError(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                String mobile = gwParam(call, "mobile");
                String code = gwParam(call, "smsCode");
                if (mobile == null || code == null || !code.equals(state.smsCode(mobile))) {
                    return gwError(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                account.phoneNo = mobile;
                account.needBindPhone = false;
                return gwDone();
            }
        });
        // A signed-in account changes its sign-in name to one no other account has.
        server.route("/bizapi/resetlogin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("bizlogintoken"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                String login = call.param("newlogin");
                if (login == null || login.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入新账号");
                }
                MerchantApiState.Account holder = state.findAccount(login);
                if (holder != null && holder != account) {
                    return error(ERROR_LOGIN_TAKEN, "该账号已存在");
                }
                account.accountName = login;
                return result(1);
            }
        });
        // Binding a phone while signed in: the account's phone state, a code to the phone it has (checked), then a
        // code to the new phone (checked) and the bind, which a phone another account holds refuses.
        server.route("/bizapi/bizinfo", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("bizlogintoken"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                boolean bound = account.phoneNo != null && !account.phoneNo.isEmpty();
                try {
                    return json(new JSONObject().put("data", new JSONObject()
                            .put("bindMobile", bound ? 1 : 0)
                            .put("intercode", parseInt(account.interCode.replace("+", "")))
                            .put("phone", bound ? account.phoneNo : "")));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/bizverify/sendLoggedInAccountSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("bizlogintoken"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                if (account.phoneNo == null || !account.phoneNo.equals(call.param("mobile"))) {
                    return error(ERROR_BAD_PARAMS, "手机号与账号不符");
                }
                state.sendSmsCode(account.phoneNo);
                return result(1);
            }
        });
        server.route("/bizverify/verifyLoggedInAccountSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("bizlogintoken"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                String code = call.param("sms_code");
                if (account.phoneNo == null || code == null || !code.equals(state.smsCode(account.phoneNo))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                return result(1);
            }
        });
        // A session's token renewed before it ends: the token and its refresh token give a new pair.
        server.route("/bizapi/refreshtoken", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String token = state.refresh(call.param("access_token"), call.param("refresh_token"));
                if (token == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                try {
                    return json(new JSONObject().put("data", new JSONObject().put("access_token", token)
                            .put("refresh_token", state.openRefresh(token))
                            .put("expire_in", EXPIRE_IN).put("refresh_in", REFRESH_IN)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // The code a password sign-in under the risk check asks for, texted to the account's phone.
        server.route("/bizverify/sendAccountSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.findAccount(call.param("login"));
                if (account == null || account.phoneNo == null || account.phoneNo.isEmpty()) {
                    return error(ERROR_NO_ACCOUNT, "账号不存在或未绑定手机号");
                }
                state.sendSmsCode(account.phoneNo);
                return result(1);
            }
        });
        // The picture of a sign-in's picture code: the code its token names, drawn as a PNG.
        server.route("/bizverify/captcha", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String code = state.captchaCode(call.param("captcha_v_token"));
                if (code == null) {
                    return error(ERROR_BAD_PARAMS, "图片验证码已失效");
                }
                java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = picture.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, 80, 30);
                g.setColor(java.awt.Color.BLACK);
                g.drawString(code, 20, 20);
                g.dispose();
                return MerchantApiServer.png(picture);
            }
        });
        server.route("/bizverify/sendSmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入手机号");
                }
                state.sendSmsCode(mobile);
                return result(1);
            }
        });
        server.route("/bizverify/verifySmsCode", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile");
                String code = call.param("sms_code");
                if (mobile == null || code == null || !code.equals(state.smsCode(mobile))) {
                    return error(ERROR_WRONG_SMS_CODE, "验证码错误");
                }
                return result(1);
            }
        });
        server.route("/bizapi/bindmobile", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("bizlogintoken"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                String mobile = call.param("mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入手机号");
                }
                MerchantApiState.Account holder = state.findAccountByPhone(mobile);
                if (holder != null && holder != account && !"1".equals(call.param("forcebind"))) {
                    return error(ERROR_PHONE_BOUND, "该手机号已绑定其他账号");
                }
                if (holder != null && holder != account) {
                    holder.phoneNo = null;
                }
                account.phoneNo = mobile;
                return result(1);
            }
        });
        // The edit the gateway sign-in asks for when the sign-in name is a phone number: a new
        // name (not a phone number, not another account's), and the contact name when sent.
        server.route("/bizapi/bizmodify", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("bizlogintoken"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                String login = call.param("login");
                if (login != null) {
                    if (login.isEmpty() || looksLikePhone(login)) {
                        return error(ERROR_BAD_PARAMS, "账号名不能为手机号");
                    }
                    MerchantApiState.Account holder = state.findAccount(login);
                    if (holder != null && holder != account) {
                        return error(ERROR_LOGIN_TAKEN, "该账号名已被占用");
                    }
                    account.accountName = login;
                }
                String name = call.param("name");
                if (name != null && !name.isEmpty()) {
                    account.name = name;
                }
                return result(1);
            }
        });
        // A web sign-in by the app: the app scans the page's QR code (its uniqueId) with its
        // session token, then confirms (type 1) or cancels (type 2) the sign-in on that page.
        server.route("/gw/qrcode/qrcodeScan", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("token"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                MerchantApiState.QrLogin login = state.qrLogin(call.param("uniqueId"));
                if (login == null || login.confirmed) {
                    return error(ERROR_QR_EXPIRED, "二维码已失效，请刷新后重试");
                }
                login.scannedBy = account;
                return flag("1");
            }
        });
        server.route("/gw/qrcode/sacnLogin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                MerchantApiState.Account account = state.session(call.param("token"));
                if (account == null) {
                    return error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                MerchantApiState.QrLogin login = state.qrLogin(call.param("uniqueId"));
                if (login == null || login.confirmed || login.scannedBy != account) {
                    return error(ERROR_QR_EXPIRED, "二维码已失效，请刷新后重试");
                }
                if ("1".equals(call.param("type"))) {
                    login.confirmed = true;
                } else {
                    state.closeQrLogin(login.uniqueId);
                }
                return flag(call.param("type"));
            }
        });
        server.route("/bizapi/logout", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String token = call.param("bizlogintoken");
                // the app's sign-out ends the token's session first (logoutnew.mp): that one is signed out already
                if (token == null || state.session(token) == null) {
                    return state.ended(token) ? result(1) : error(ERROR_TOKEN_INVALID, "登录已失效，请重新登录");
                }
                state.closeSession(token);
                return result(1);
            }
        });
    }

    /**
     * A field of a /gw request. The SDK posts its form as a JSON object whose values stay
     * percent-encoded as the form held them; a plain form field is taken as it is.
     */
    static String gwParam(MerchantApiServer.Call call, String name) {
        String contentType = call.header("Content-Type");
        if (contentType == null || !contentType.contains("json")) {
            return call.param(name);
        }
        try {
            JSONObject body = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
            return body.has(name) ? java.net.URLDecoder.decode(body.getString(name), "UTF-8") : null;
        } catch (JSONException | java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A /bizapi sign-in's answer: the account with a new session's token. */
    private static byte[] signedIn(MerchantApiServer.Call call, MerchantApiState state, MerchantApiState.Account account) {
        String token = state.openSession(account);
        try {
            JSONObject user = new JSONObject()
                    .put("bizacctid", account.shopAccountId)
                    .put("name", account.name)
                    .put("login", account.accountName)
                    .put("part_type", parseInt(call.param("part_type")))
                    .put("part_key", call.param("part_key") == null ? "" : call.param("part_key"))
                    .put("isweakpassword", account.needChangePwd ? 1 : 0)
                    .put("access_token", token)
                    .put("refresh_token", state.openRefresh(token))
                    .put("expire_in", EXPIRE_IN)
                    .put("refresh_in", REFRESH_IN)
                    .put("contact", account.phoneNo == null ? "" : account.phoneNo);
            return json(new JSONObject().put("data", user));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A /gw sign-in's answer: a new session's token and the account. */
    private static byte[] gwSignedIn(MerchantApiState state, MerchantApiState.Account account) {
        String token = state.openSession(account);
        try {
            JSONObject data = new JSONObject()
                    .put("accessToken", new JSONObject()
                            .put("accessToken", token)
                            .put("refreshToken", "")
                            .put("expireIn", EXPIRE_IN)
                            .put("refreshIn", REFRESH_IN))
                    .put("bizAcct", new JSONObject()
                            .put("id", account.shopAccountId)
                            .put("login", account.accountName)
                            .put("name", account.name)
                            .put("contact", account.phoneNo == null ? "" : account.phoneNo))
                    .put("needChange", new JSONObject().put("needBindMobile", account.needBindPhone)
                            .put("needChangePassword", account.needChangePwd)
                            .put("needChangeLogin", looksLikePhone(account.accountName)));
            return json(new JSONObject().put("statusCode", 0).put("data", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gateway's answer when a phone holds several accounts: code 1046 and the accounts, each with its ticket. */
    private static byte[] gwChooseAccount(java.util.List<MerchantApiState.Account> holders) {
        try {
            org.json.JSONArray list = new org.json.JSONArray();
            for (MerchantApiState.Account account : holders) {
                list.put(new JSONObject()
                        .put("ticket", String.valueOf(account.shopAccountId))
                        .put("login", account.accountName)
                        .put("name", account.name));
            }
            return json(new JSONObject().put("statusCode", ERROR_SEVERAL_ACCOUNTS)
                    .put("statusMessage", "该手机号绑定了多个账号")
                    .put("data", new JSONObject().put("needAcctSwitch", list)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A QR sign-in answer: {"data": {"flag": f}}. */
    private static byte[] flag(String flag) {
        try {
            return json(new JSONObject().put("data", new JSONObject().put("flag", flag)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A /bizverify or /findaccount answer: {"data": {"result": n}}. */
    private static byte[] result(int result) {
        try {
            return json(new JSONObject().put("data", new JSONObject().put("result", result)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The session token of a /gw request: the SDK sends it among its common fields, as utmParam's JSON. */
    static String gwToken(MerchantApiServer.Call call) {
        try {
            JSONObject body = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
            return body.has("utmParam") ? new JSONObject(body.getString("utmParam")).optString("token", null) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A sign-in error that asks for a picture code: the code and a new picture's token. */
    private static byte[] captchaError(MerchantApiState state, int code, String message) {
        try {
            return json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)
                    .put("captchaToken", state.openCaptcha())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A phone number as the service shows it: its middle hidden. */
    private static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** A sign-in name that is a phone number (the service asks for another). */
    private static boolean looksLikePhone(String login) {
        return login != null && login.matches("1\\d{10}");
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A /gw answer that is not a sign-in: {"statusCode": code, "statusMessage": message}. */
    private static byte[] gwError(int code, String message) {
        try {
            return json(new JSONObject().put("statusCode", code).put("statusMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A /gw answer that asks for the risk check of this request code first. */
    private static byte[] gwNeedVerify(String requestCode) {
        try {
            return json(new JSONObject().put("statusCode", ERROR_NEED_VERIFY).put("statusMessage", "请先完成安全验证")
                    .put("data", new JSONObject().put("needVerify", new JSONObject()
                            .put("verifyType", String.valueOf(YodaAnswers.TYPE_SMS))
                            .put("verifyRequestCode", requestCode).put("secondVerify", false))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A /gw request done: {"statusCode": 0, "data": {"result": "1"}}. */
    private static byte[] gwDone() {
        try {
            return json(new JSONObject().put("statusCode", 0).put("data", new JSONObject().put("result", "1")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(int code, String message) {
        try {
            return json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] json(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
