/*
 * Serializable result of an SMS code check carrying one token string behind a plain getter and
 * setter; @Keep preserves it under code shrinking.
 */
package com.meituan.epassport.modules.password.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

@Keep
public class SmsCodeVerifyResult implements Serializable {

    private String token;

    static {
        PaladinResources.a("7cbc65b1fa8237d1b3e2e033f4fe6c81");
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
