package com.meituan.epassport.libcore.wxapi;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * WeChat's answer to sns/userinfo, as its JSON names it. errcode is 0 unless WeChat refused.
 */
@Keep
public class WXUserInfo implements Serializable {
    private String openid;
    private String nickname;
    private int errcode;
    private String errmsg;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
