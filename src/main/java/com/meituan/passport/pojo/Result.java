package com.meituan.passport.pojo;

/**
 * A passport answer that hands back a token (a refreshed or reset session).
 */
public class Result {

    private String token;

    public String getToken() {
        return token;
    }
}
