package com.meituan.epassport.libcore.wxapi;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * WeChat's answer to sns/oauth2/access_token, as its JSON names it. errcode is 0 unless WeChat
 * refused the code.
 */
@Keep
public class WXAccessToken implements Serializable {
    private String access_token;
    private String openid;
    private int errcode;
    private String errmsg;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
