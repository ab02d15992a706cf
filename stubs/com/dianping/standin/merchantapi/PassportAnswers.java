package com.dianping.standin.merchantapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The consumer passport service's answers in the stand-in (https://passport.vendor.example/NAME/api/): a WeChat
 * avatar refresh gives the avatar and nickname of the WeChat account the request's openid names, once its access
 * token is the one that account's authorisation gave. The consumer users (seeded with user(...)) sign in by mobile
 * and password (account API "user/login/password": the mobile and password come Base64-coded, as the app's
 * encryption stand-in sends them; a user under the risk check passes a texted-code check first) or by a QQ or
 * WeChat authorisation bound to them (oauthAccount(...); "user/login/oauth"); each sign-in gives a new token, and
 * a signed-in user binds an authorised account to itself (open API "user/oauth/bind"). A sign-in by texted code:
 * "user/login/mobile/apply" opens a code check for the number (sign-up when no user has it and the request's
 * verifyMode 2 allows it, else 101012), verify API "verify/info" texts the check's code
 * (MerchantApiState.sendSmsCode), "verify/code" compares the code the user typed and gives the check's response
 * code, and "user/login/mobile" signs in (or up) the number of a passed check; "user/login/ticket" signs in the
 * user of an identity check's ticket (once), and "user/login/verify" and "user/identify/verify" sign it in once a
 * texted-code check of its user's mobile passed; a signed-in user binds a new mobile with the code texted for it
 * ("user/mobile/bind"; a number another user holds is refused); "user/mobile/bindlogin/code" opens a code check for a number to bind
 * (the verify API's "verify/pagedata" gives the check's request code back) and "user/mobile/bindlogin" binds the
 * checked number to the OAuth account of a bind ticket and signs the number's user in (a new user when none has
 * it; when one has, only once the request confirms it, else 101055 asks); the face API "face/open/apply" gives the
 * signed-in user a face check (YodaAnswers) and "face/open" turns face sign-in on once that check passed;
 * "face/login/apply" gives a face check and a user ticket for the mobile of a user with face sign-in on, and
 * "face/login" signs the ticket's user in once that check passed; "face/collect/show" offers the signed-in user
 * face sign-in while it is off; the user
 * API "logout/report" ends the session of the reported token; the account API "user/token/refresh" trades a session's token, asked
 * with a token of the same user's open session, for a new one (the old one ends); "share/login" signs in the user of a session another
 * app of the family shares (its token with the session's secret); the open API "user/password/reset" sets a new
 * password for the number of a passed check. "user/login/mobile/code" opens a code check as "user/login/mobile/apply"
 * does (the request's verifyMode 2 allows a sign-up); "user/login/ticket/check" names the user an identity check's
 * ticket signs in, leaving the ticket for the sign-in; "user/name/check" refuses a user name another user has;
 * the open API's "user/oauth/bind/verify" binds the authorised account of a bind held for an identity check
 * (bindVerifyTicket(...)) to the ticket's user once a texted-code check of that user's mobile passed. The carriers'
 * one-tap number check cannot be reached here, so every
 * one-tap sign-in or sign-up (operator API) is refused as not available. Answers are the passport's JSON: the
 * payload, or {"error": {"code", "message"}}.
 */
public class PassportAnswers {

    static final int ERROR_BAD_PARAMS = 101;
    static final int ERROR_OAUTH_INVALID = 102;
    static final int ERROR_WRONG_PASSWORD = 101005;
    static final int ERROR_OAUTH_NOT_BOUND = 101144;
    static final int ERROR_BOUND_TO_OTHER = 101147;
    static final int ERROR_NOT_SIGNED_IN = 101010;
    static final int ERROR_NOT_REGISTERED = 101012;
    static final int ERROR_NO_CHECK = 121004;
    static final int ERROR_WRONG_CODE = 121021;
    static final int ERROR_ONE_TAP_UNAVAILABLE = 101180;
    static final int ERROR_NEED_VERIFY = 121048;
    static final int ERROR_PHONE_HELD = 101055;
    static final int ERROR_FACE_NOT_OPEN = 101160;
    static final int ERROR_NAME_TAKEN = 101046;

    /** A texted-code check under way: its number, and the response code once the code was right. */
    private static class CodeCheck {
        final String mobile;
        final boolean signUp;
        volatile String responseCode;

        CodeCheck(String mobile, boolean signUp) {
            this.mobile = mobile;
            this.signUp = signUp;
        }
    }

    private final Map<String, CodeCheck> checks = new ConcurrentHashMap<>();

    private static class PassportUser {
        final long id;
        final String username;
        volatile String mobile;
        volatile String password;
        volatile boolean riskCheck;
        volatile boolean faceLogin;
        volatile String faceCheck;

        PassportUser(long id, String username, String mobile, String password) {
            this.id = id;
            this.username = username;
            this.mobile = mobile;
            this.password = password;
        }
    }

    private static class OAuthAccount {
        final String openid;
        final String accessToken;
        final String nickname;
        volatile long userId;

        OAuthAccount(String openid, String accessToken, String nickname, long userId) {
            this.openid = openid;
            this.accessToken = accessToken;
            this.nickname = nickname;
            this.userId = userId;
        }
    }

    private final Map<Long, PassportUser> users = new ConcurrentHashMap<>();
    private final Map<String, OAuthAccount> oauthAccounts = new ConcurrentHashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, Long> tickets = new ConcurrentHashMap<>();
    private final Map<String, OAuthAccount> bindTickets = new ConcurrentHashMap<>();
    /** An OAuth bind held for an identity check, by its user ticket: the user and the authorised account. */
    private final Map<String, Object[]> bindChecks = new ConcurrentHashMap<>();
    /** A face sign-in under way, by its user ticket: the user and the face check's request code. */
    private final Map<String, String[]> faceTickets = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger tokens = new java.util.concurrent.atomic.AtomicInteger();

    /** A consumer user who signs in with the mobile and password. */
    public PassportAnswers user(long id, String username, String mobile, String password) {
        users.put(id, new PassportUser(id, username, mobile, password));
        return this;
    }

    /** Puts the user's password sign-ins under the risk check: a code texted to the mobile must pass first. */
    public PassportAnswers riskCheck(long userId) {
        users.get(userId).riskCheck = true;
        return this;
    }

    /** A QQ ("tencent") or WeChat ("weixin") account whose authorisation gave the access token, bound to the user (0: to none). */
    public PassportAnswers oauthAccount(String type, String openid, String accessToken, String nickname, long userId) {
        oauthAccounts.put(type + "/" + openid, new OAuthAccount(openid, accessToken, nickname, userId));
        return this;
    }

    /** The user an OAuth account is bound to now (0: none). */
    public long oauthUser(String type, String openid) {
        OAuthAccount account = oauthAccounts.get(type + "/" + openid);
        return account == null ? 0 : account.userId;
    }

    /**
     * The bind ticket an OAuth sign-in of an account bound to no user gives: the account gets a
     * mobile (and its user) through the bind-mobile sign-in.
     */
    public String bindTicket(String type, String openid) {
        String ticket = "bind-" + tokens.incrementAndGet();
        bindTickets.put(ticket, oauthAccounts.get(type + "/" + openid));
        return ticket;
    }

    /** The ticket a passed identity check of the user gives; it signs the user in once. */
    public String identityTicket(long userId) {
        String ticket = "ticket-" + userId + "-" + tokens.incrementAndGet();
        tickets.put(ticket, userId);
        return ticket;
    }

    /**
     * The user ticket of an OAuth bind the service held for an identity check of the user: the QQ or
     * WeChat account binds to that user once a texted-code check of the user's mobile passed.
     */
    public String bindVerifyTicket(long userId, String type, String openid) {
        String ticket = "bind-check-" + userId + "-" + tokens.incrementAndGet();
        bindChecks.put(ticket, new Object[]{userId, oauthAccounts.get(type + "/" + openid)});
        return ticket;
    }

    /** A session of the user in another app of the family, as it shares it: its token and secret. */
    public String[] sharedSession(long userId) {
        String token = session(userId);
        String secret = "secret-" + tokens.incrementAndGet();
        secrets.put(token, secret);
        return new String[]{token, secret};
    }

    /** The user has turned face sign-in on (as "face/open" does once the face check passed). */
    public PassportAnswers faceLoginOn(long userId) {
        users.get(userId).faceLogin = true;
        return this;
    }

    /** Whether the user has turned face sign-in on. */
    public boolean faceLogin(long userId) {
        return users.get(userId).faceLogin;
    }

    /** Whether the session of the token is still open (not ended by a logout report). */
    public boolean sessionOpen(String token) {
        return sessions.containsKey(token);
    }

    /** Signs the user in as a sign-in would: the session's new token. */
    public String session(long userId) {
        String token = "pp-" + userId + "-" + tokens.incrementAndGet();
        sessions.put(token, userId);
        return token;
    }

    private static class WechatAccount {
        final String accessToken;
        final String nickname;
        final String avatarUrl;

        WechatAccount(String accessToken, String nickname, String avatarUrl) {
            this.accessToken = accessToken;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
        }
    }

    private final Map<String, WechatAccount> wechatAccounts = new ConcurrentHashMap<>();

    /** A WeChat account whose authorisation gave the access token for the openid. */
    public PassportAnswers wechatAccount(String openid, String accessToken, String nickname, String avatarUrl) {
        wechatAccounts.put(openid, new WechatAccount(accessToken, nickname, avatarUrl));
        return this;
    }

    static PassportAnswers register(MerchantApiServer server) {
        final PassportAnswers answers = new PassportAnswers();
        server.route("/open/api/user/weixin/avatar/refresh", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.refreshAvatar(call.param("data"), call.param("api_params"));
            }
        });
        server.route("/account/api/user/login/password", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.passwordLogin(server.answers(YodaAnswers.class), decode(call.param("encryptUser")),
                        decode(call.param("pwd")), call.param("requestCode"), call.param("responseCode"));
            }
        });
        server.route("/account/api/user/login/oauth", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.oauthLogin(call.param("type"), call.param("openid"), call.param("token"));
            }
        });
        server.route("/open/api/user/oauth/bind", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.bind(call.param("token"), call.param("type"), call.param("openid"),
                        call.param("accesstoken"), "1".equals(call.param("confirm")));
            }
        });
        server.route("/account/api/user/login/mobile/apply", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.applyCodeLogin(decode(call.param("encryptMobile")), "2".equals(call.param("verifyMode")));
            }
        });
        server.route("/verify/api/verify/info", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                CodeCheck check = answers.check(call.param("requestCode"), call.param("mobile"));
                if (check == null) {
                    return error(ERROR_NO_CHECK, "验证已失效，请重新获取");
                }
                state.sendSmsCode(check.mobile);
                return json(new JSONObject());
            }
        });
        server.route("/verify/api/verify/code", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                CodeCheck check = answers.check(call.param("requestCode"), call.param("mobile"));
                if (check == null) {
                    return error(ERROR_NO_CHECK, "验证已失效，请重新获取");
                }
                String typed = call.param("smscode") != null ? call.param("smscode") : call.param("voicecode");
                if (typed == null || !typed.equals(state.smsCode(check.mobile))) {
                    return error(ERROR_WRONG_CODE, "验证码错误");
                }
                check.responseCode = "resp-" + answers.tokens.incrementAndGet();
                try {
                    return json(new JSONObject().put("data", new JSONObject().put("code", check.responseCode)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/account/api/user/login/mobile", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.codeLogin(call.param("requestCode"), decode(call.param("encryptMobile")),
                        call.param("responseCode"));
            }
        });
        server.route("/open/api/user/password/reset", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.resetPassword(call.param("user"), call.param("requestCode"), call.param("responseCode"),
                        call.param("pwd"));
            }
        });
        server.route("/account/api/user/login/ticket", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                Long userId = call.param("ticket") == null ? null : answers.tickets.remove(call.param("ticket"));
                PassportUser user = userId == null ? null : answers.users.get(userId);
                return user == null ? error(ERROR_NO_CHECK, "验证已失效，请重新验证") : answers.signedIn(user);
            }
        });
        server.route("/user/api/logout/report", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String token = call.param("token");
                if (token == null || answers.sessions.remove(token) == null) {
                    return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                answers.secrets.remove(token);
                return json(new JSONObject());
            }
        });
        server.route("/account/api/user/token/refresh", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String token = call.param("token");
                Long userId = token == null ? null : answers.sessions.get(token);
                Long refreshUser = call.param("refresh_token") == null ? null : answers.sessions.get(call.param("refresh_token"));
                if (userId == null || !userId.equals(refreshUser)) {
                    return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                answers.sessions.remove(token);
                answers.secrets.remove(token);
                try {
                    return json(new JSONObject().put("token", answers.session(userId)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/user/api/share/login", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String token = call.param("token");
                Long userId = token == null ? null : answers.sessions.get(token);
                PassportUser user = userId == null ? null : answers.users.get(userId);
                if (user == null || !String.valueOf(answers.secrets.get(token)).equals(call.param("secret"))) {
                    return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                return answers.signedIn(user);
            }
        });
        server.route("/account/api/user/mobile/bindlogin/code", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = call.param("mobile") != null ? call.param("mobile") : decode(call.param("encryptMobile"));
                if (mobile == null || mobile.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入手机号");
                }
                String requestCode = "rc-" + answers.tokens.incrementAndGet();
                answers.checks.put(requestCode, new CodeCheck(mobile, false));
                return answers.pageData(requestCode);
            }
        });
        server.route("/verify/api/verify/pagedata", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String requestCode = call.param("ticket");
                if (requestCode == null || !answers.checks.containsKey(requestCode)) {
                    return error(ERROR_NO_CHECK, "验证已失效，请重新获取");
                }
                return answers.pageData(requestCode);
            }
        });
        server.route("/account/api/user/mobile/bindlogin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.bindMobileLogin(state, call.param("ticket"), call.param("requestCode"),
                        decode(call.param("encryptMobile")), call.param("code"), !"0".equals(call.param("confirm")));
            }
        });
        server.route("/face/api/face/open/apply", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                PassportUser user = answers.sessionUser(call.param("token"));
                if (user == null) {
                    return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                user.faceCheck = server.<YodaAnswers>answers(YodaAnswers.class).challenge(YodaAnswers.TYPE_FACE, null);
                try {
                    return json(new JSONObject().put("requestCode", user.faceCheck));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/face/api/face/open", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                PassportUser user = answers.sessionUser(call.param("ticket"));
                if (user == null) {
                    return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                String requestCode = call.param("request_code");
                String passed = requestCode == null ? null : server.<YodaAnswers>answers(YodaAnswers.class).responseCode(requestCode);
                if (requestCode == null || !requestCode.equals(user.faceCheck) || passed == null || !passed.equals(call.param("response_code"))) {
                    return error(ERROR_NO_CHECK, "刷脸验证未通过");
                }
                user.faceCheck = null;
                user.faceLogin = true;
                return json(new JSONObject());
            }
        });
        // A face sign-in of a mobile whose user turned face sign-in on: the face check to run and the
        // user ticket; "face/login" signs the ticket's user in once that check passed.
        server.route("/face/api/face/login/apply", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String mobile = decode(call.param("encryptMobile"));
                if (mobile == null || mobile.isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入手机号");
                }
                PassportUser user = answers.userOf(mobile);
                if (user == null) {
                    return error(ERROR_NOT_REGISTERED, "该手机号尚未注册");
                }
                if (!user.faceLogin) {
                    return error(ERROR_FACE_NOT_OPEN, "该账号未开通刷脸登录");
                }
                String requestCode = server.<YodaAnswers>answers(YodaAnswers.class).challenge(YodaAnswers.TYPE_FACE, null);
                String ticket = "face-" + user.id + "-" + answers.tokens.incrementAndGet();
                answers.faceTickets.put(ticket, new String[]{String.valueOf(user.id), requestCode});
                try {
                    return json(new JSONObject().put("data", new JSONObject().put("requestCode", requestCode)
                            .put("action", "login").put("userTicket", ticket)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/face/api/face/login", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String ticket = call.param("ticket");
                String[] pending = ticket == null ? null : answers.faceTickets.get(ticket);
                if (pending == null) {
                    return error(ERROR_NO_CHECK, "验证已失效，请重新验证");
                }
                String requestCode = call.param("request_code");
                String passed = server.<YodaAnswers>answers(YodaAnswers.class).responseCode(pending[1]);
                if (!pending[1].equals(requestCode) || passed == null || !passed.equals(call.param("response_code"))) {
                    return error(ERROR_NO_CHECK, "刷脸验证未通过");
                }
                answers.faceTickets.remove(ticket);
                return answers.signedIn(answers.users.get(Long.parseLong(pending[0])));
            }
        });
        // After a sign-in: the signed-in user is offered face sign-in while it is not on.
        server.route("/face/api/face/collect/show", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                PassportUser user = answers.sessionUser(call.param("token"));
                if (user == null) {
                    return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                try {
                    return json(new JSONObject().put("data", new JSONObject().put("show", !user.faceLogin)
                            .put("openStatus", user.faceLogin ? 1 : 0)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // A signed-in user binds a new mobile: the code texted for the number's check (the bind code
        // request opens it) must come along, and a number another user holds is refused.
        server.route("/account/api/user/mobile/bind", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                PassportUser user = answers.sessionUser(call.param("token"));
                if (user == null) {
                    return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                String mobile = call.param("mobile");
                CodeCheck check = answers.check(call.param("requestCode"), mobile);
                String code = call.param("code");
                if (check == null || code == null || !code.equals(state.smsCode(mobile))) {
                    return error(ERROR_WRONG_CODE, "验证码错误");
                }
                PassportUser holder = answers.userOf(mobile);
                if (holder != null && holder != user) {
                    return error(ERROR_PHONE_HELD, "该手机号已绑定其他账号");
                }
                answers.checks.remove(call.param("requestCode"));
                user.mobile = mobile;
                try {
                    return json(new JSONObject().put("id", user.id).put("username", user.username)
                            .put("mobile", user.mobile).put("token", call.param("token")));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // The sign-in after an identity check (the verify-login and the identity-verification
        // request): the user ticket's user signs in once a texted-code check of that user's mobile
        // passed, with the check's request and response codes.
        MerchantApiServer.Route verifiedTicket = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String ticket = call.param("userTicket");
                Long userId = ticket == null ? null : answers.tickets.get(ticket);
                PassportUser user = userId == null ? null : answers.users.get(userId);
                if (user == null) {
                    return error(ERROR_NO_CHECK, "验证已失效，请重新验证");
                }
                String requestCode = call.param("requestCode");
                CodeCheck check = answers.check(requestCode, user.mobile);
                if (check == null || check.responseCode == null || !check.responseCode.equals(call.param("responseCode"))) {
                    return error(ERROR_NO_CHECK, "验证未通过，请重新验证");
                }
                answers.checks.remove(requestCode);
                answers.tickets.remove(ticket);
                return answers.signedIn(user);
            }
        };
        server.route("/account/api/user/login/verify", verifiedTicket);
        server.route("/account/api/user/identify/verify", verifiedTicket);
        // The code request by the carrier's number when it may: no carrier is reached here, so the
        // code check opens for the request's mobile as the code sign-in's application does.
        server.route("/account/api/user/login/mobile/code", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.applyCodeLogin(decode(call.param("encryptMobile")), "2".equals(call.param("verifyMode")));
            }
        });
        server.route("/account/api/user/login/ticket/check", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                Long userId = call.param("ticket") == null ? null : answers.tickets.get(call.param("ticket"));
                PassportUser user = userId == null ? null : answers.users.get(userId);
                if (user == null) {
                    return error(ERROR_NO_CHECK, "验证已失效，请重新验证");
                }
                try {
                    return json(new JSONObject().put("id", user.id).put("username", user.username)
                            .put("mobile", user.mobile));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("/account/api/user/name/check", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String name = call.param("username");
                if (name == null || name.trim().isEmpty()) {
                    return error(ERROR_BAD_PARAMS, "请输入用户名");
                }
                for (PassportUser user : answers.users.values()) {
                    if (name.equals(user.username)) {
                        return error(ERROR_NAME_TAKEN, "该用户名已被占用");
                    }
                }
                return json(new JSONObject());
            }
        });
        server.route("/open/api/user/oauth/bind/verify", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                String ticket = call.param("userTicket");
                Object[] held = ticket == null ? null : answers.bindChecks.get(ticket);
                PassportUser user = held == null ? null : answers.users.get((Long) held[0]);
                OAuthAccount account = held == null ? null : (OAuthAccount) held[1];
                if (user == null || account == null) {
                    return error(ERROR_NO_CHECK, "验证已失效，请重新验证");
                }
                String requestCode = call.param("requestCode");
                CodeCheck check = answers.check(requestCode, user.mobile);
                if (check == null || check.responseCode == null || !check.responseCode.equals(call.param("responseCode"))) {
                    return error(ERROR_NO_CHECK, "验证未通过，请重新验证");
                }
                if (account.userId != 0 && account.userId != user.id && !"true".equals(call.param("confirm"))) {
                    return error(ERROR_BOUND_TO_OTHER, "该账号已绑定其他用户，是否绑定到当前账号？");
                }
                answers.checks.remove(requestCode);
                answers.bindChecks.remove(ticket);
                account.userId = user.id;
                try {
                    return json(new JSONObject().put("bound", true).put("nickname", account.nickname));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        MerchantApiServer.Route oneTap = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return error(ERROR_ONE_TAP_UNAVAILABLE, "本机号码一键登录暂不可用，请使用其他方式登录");
            }
        };
        server.route("/operator/api/chinamobile/login", oneTap);
        server.route("/operator/api/chinamobile/ticket", oneTap);
        server.route("/operator/api/chinatelecom/login", oneTap);
        server.route("/operator/api/chinatelecom/ticket", oneTap);
        return answers;
    }

    private byte[] pageData(String requestCode) {
        try {
            return json(new JSONObject().put("data", new JSONObject().put("requestCode", requestCode)
                    .put("action", 1).put("type", 2)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bindMobileLogin(MerchantApiState state, String ticket, String requestCode, String mobile, String code,
                                   boolean confirm) {
        OAuthAccount account = ticket == null ? null : bindTickets.get(ticket);
        if (account == null) {
            return error(ERROR_NO_CHECK, "绑定已失效，请重新登录");
        }
        CodeCheck check = check(requestCode, mobile);
        if (check == null || code == null || !code.equals(state.smsCode(mobile))) {
            return error(ERROR_WRONG_CODE, "验证码错误");
        }
        PassportUser user = userOf(mobile);
        if (user != null && !confirm) {
            return error(ERROR_PHONE_HELD, "该手机号已注册，是否绑定到该账号？");
        }
        checks.remove(requestCode);
        bindTickets.remove(ticket);
        if (user == null) {
            long id = 1000 + tokens.incrementAndGet();
            user = new PassportUser(id, "用户" + id, mobile, null);
            users.put(id, user);
        }
        account.userId = user.id;
        return signedIn(user);
    }

    private byte[] resetPassword(String mobile, String requestCode, String responseCode, String password) {
        CodeCheck check = check(requestCode, mobile);
        if (check == null || check.responseCode == null || !check.responseCode.equals(responseCode)) {
            return error(ERROR_NO_CHECK, "验证已失效，请重新获取");
        }
        PassportUser user = userOf(mobile);
        if (user == null) {
            return error(ERROR_NOT_REGISTERED, "该手机号尚未注册");
        }
        if (password == null || password.length() < 6) {
            return error(ERROR_BAD_PARAMS, "密码至少6位");
        }
        checks.remove(requestCode);
        user.password = password;
        try {
            return json(new JSONObject().put("token", session(user.id)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] applyCodeLogin(String mobile, boolean signUpAllowed) {
        if (mobile == null || mobile.isEmpty()) {
            return error(ERROR_BAD_PARAMS, "请输入手机号");
        }
        boolean known = userOf(mobile) != null;
        if (!known && !signUpAllowed) {
            return error(ERROR_NOT_REGISTERED, "该手机号尚未注册");
        }
        String requestCode = "rc-" + tokens.incrementAndGet();
        checks.put(requestCode, new CodeCheck(mobile, !known));
        try {
            return json(new JSONObject().put("data", new JSONObject().put("requestCode", requestCode)
                    .put("action", known ? 1 : 3).put("type", 2)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The check under way with this request code for the number. */
    private CodeCheck check(String requestCode, String mobile) {
        CodeCheck check = requestCode == null ? null : checks.get(requestCode);
        return check == null || !check.mobile.equals(mobile) ? null : check;
    }

    private byte[] codeLogin(String requestCode, String mobile, String responseCode) {
        CodeCheck check = check(requestCode, mobile);
        if (check == null || check.responseCode == null || !check.responseCode.equals(responseCode)) {
            return error(ERROR_NO_CHECK, "验证已失效，请重新获取");
        }
        checks.remove(requestCode);
        PassportUser user = userOf(mobile);
        if (user == null) {
            long id = 1000 + tokens.incrementAndGet();
            user = new PassportUser(id, "用户" + id, mobile, null);
            users.put(id, user);
        }
        return signedIn(user);
    }

    private PassportUser sessionUser(String token) {
        Long userId = token == null ? null : sessions.get(token);
        return userId == null ? null : users.get(userId);
    }

    private PassportUser userOf(String mobile) {
        for (PassportUser user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Binds the authorised account to the session's user; an account bound to another user moves
     * only when the request confirms it (else 101147 asks).
     */
    private byte[] bind(String token, String type, String openid, String accessToken, boolean confirm) {
        Long userId = token == null ? null : sessions.get(token);
        if (userId == null || !users.containsKey(userId)) {
            return error(ERROR_NOT_SIGNED_IN, "登录已失效，请重新登录");
        }
        OAuthAccount account = null;
        for (Map.Entry<String, OAuthAccount> e : oauthAccounts.entrySet()) {
            OAuthAccount a = e.getValue();
            if (e.getKey().startsWith(type + "/") && a.accessToken.equals(accessToken)
                    && (openid == null || openid.equals(a.openid))) {
                account = a;
            }
        }
        if (account == null) {
            return error(ERROR_OAUTH_INVALID, "授权已失效，请重新授权");
        }
        if (account.userId != 0 && account.userId != userId && !confirm) {
            return error(ERROR_BOUND_TO_OTHER, "该账号已绑定其他用户，是否绑定到当前账号？");
        }
        account.userId = userId;
        try {
            return json(new JSONObject().put("bound", true).put("nickname", account.nickname));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A user under the risk check signs in once the check (YodaAnswers, a code texted to the mobile)
     * has passed: 121048 with the check's request code, then the request again with the check's codes.
     */
    private byte[] passwordLogin(YodaAnswers yoda, String mobile, String password, String requestCode, String responseCode) {
        if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
            return error(ERROR_BAD_PARAMS, "请输入手机号和密码");
        }
        PassportUser user = userOf(mobile);
        if (user == null || !password.equals(user.password)) {
            return error(ERROR_WRONG_PASSWORD, "账号或密码错误");
        }
        if (user.riskCheck) {
            String passed = requestCode == null || requestCode.isEmpty() ? null : yoda.responseCode(requestCode);
            if (passed == null || !passed.equals(responseCode)) {
                try {
                    return json(new JSONObject().put("error", new JSONObject().put("code", ERROR_NEED_VERIFY)
                            .put("message", "请先完成安全验证")
                            .put("data", new JSONObject().put("requestCode", yoda.challenge(user.mobile)))));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return signedIn(user);
    }

    private byte[] oauthLogin(String type, String openid, String accessToken) {
        OAuthAccount account = type == null || openid == null ? null : oauthAccounts.get(type + "/" + openid);
        if (account == null || !account.accessToken.equals(accessToken)) {
            return error(ERROR_OAUTH_INVALID, "授权已失效，请重新授权");
        }
        PassportUser user = users.get(account.userId);
        if (user == null) {
            return error(ERROR_OAUTH_NOT_BOUND, "该账号尚未绑定手机号");
        }
        return signedIn(user);
    }

    private byte[] signedIn(PassportUser user) {
        try {
            return json(new JSONObject().put("id", user.id).put("username", user.username).put("mobile", user.mobile)
                    .put("token", session(user.id)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] refreshAvatar(String data, String apiParams) {
        try {
            JSONObject token = data == null || data.isEmpty() ? null
                    : new JSONObject(data).optJSONObject("access_token_result");
            String appId = apiParams == null || apiParams.isEmpty() ? "" : new JSONObject(apiParams).optString("appid");
            if (token == null || appId.isEmpty()) {
                return error(ERROR_BAD_PARAMS, "参数错误");
            }
            WechatAccount account = wechatAccounts.get(token.optString("openid"));
            if (account == null || !account.accessToken.equals(token.optString("access_token"))) {
                return error(ERROR_OAUTH_INVALID, "微信授权已失效，请重新授权");
            }
            return json(new JSONObject().put("nickname", account.nickname).put("avatarurl", account.avatarUrl));
        } catch (JSONException e) {
            return error(ERROR_BAD_PARAMS, "参数错误");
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
