package com.meituan.passport.pojo;

/**
 * A third-party sign-in's result as passport sends it on: platform type, token and open id.
 */
public class OAuthResult {

    public String type;
    public String token;
    public String openid;

    public OAuthResult(String type, String token, String openid) {
        this.type = type;
        this.token = token;
        this.openid = openid;
    }
}
