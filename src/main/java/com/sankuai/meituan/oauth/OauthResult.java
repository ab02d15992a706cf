package com.sankuai.meituan.oauth;

import java.io.Serializable;

/**
 * What a third-party (OAuth) sign-in hands back to its caller as the "oauth_result" extra: the
 * platform, its access token and the user's open id there.
 */
public class OauthResult implements Serializable {

    private final String type;
    private final String accessToken;
    private final String openId;

    public OauthResult(String type, String accessToken, String openId) {
        this.type = type;
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
