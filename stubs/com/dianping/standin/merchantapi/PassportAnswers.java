package com.dianping.standin.merchantapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The consumer passport service's answers in the stand-in (https://passport.vendor.example/NAME/api/):
 * a WeChat avatar refresh gives the avatar and nickname of the WeChat account the request's openid
 * names, once its access token is the one that account's authorisation gave. Answers are the
 * passport's JSON: the payload, or {"error": {"code", "message"}}.
 */
public class PassportAnswers {

    static final int ERROR_BAD_PARAMS = 101;
    static final int ERROR_OAUTH_INVALID = 102;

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
        return answers;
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
