/*
 * Response model shared by login and account calls: besides needVerify it carries the access
 * token, the needChange flags and the business account info, each a reference that may be null.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;

@Keep
public class TokenBaseModel extends DataBaseModel implements Serializable {
    private AccessToken accessToken;
    private NeedChangeModel needChange;
    private AccountInfo bizAcct;

    static {
        b.a("613c993e6d42ee8ef6c8a6ea8eddcea9");
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public NeedChangeModel getNeedChange() {
        return needChange;
    }

    public void setNeedChange(NeedChangeModel needChange) {
        this.needChange = needChange;
    }

    public AccountInfo getBizAcct() {
        return bizAcct;
    }

    public void setBizAcct(AccountInfo bizAcct) {
        this.bizAcct = bizAcct;
    }
}
