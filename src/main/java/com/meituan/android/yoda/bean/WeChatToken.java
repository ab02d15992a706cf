/*
 * Gson data holder for a token response that maps access_token, expires_in, openid and scope onto
 * fields, with a toString that prints all four.
 */
package com.meituan.android.yoda.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

@Keep
public class WeChatToken {
    @SerializedName("access_token")
    public String accessToken;

    /**
     * Filled from the numeric expires_in value; when the key is missing it stays 0.
     */
    @SerializedName("expires_in")
    public int exporesIn;

    @SerializedName("openid")
    public String openId;

    @SerializedName("scope")
    public String scope;

    static {
        b.a("72bad9a2288bef03b0d960c101e053cc");
    }

    @Override
    public String toString() {
        return "WeChatToken{" +
                "accessToken='" + accessToken + '\'' +
                ", exporesIn=" + exporesIn +
                ", openId='" + openId + '\'' +
                ", scope='" + scope + '\'' +
                '}';
    }
}
