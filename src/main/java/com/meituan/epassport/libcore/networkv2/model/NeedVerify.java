/*
 * Verification the server asks for: the kind of check, a request code tied to it, and whether it
 * is second-level rather than first-level verification.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;

@Keep
public class NeedVerify implements Serializable {

    /**
     * 验证类型
     */
    private String verifyType;

    /**
     * Stored and returned as given, with no format checks; null until set.
     */
    private String verifyRequestCode;

    /**
     * true: 二级验证 false: 一级验证
     */
    private boolean secondVerify;

    static {
        b.a("a20f3b117cb3327919567dc6772a8192");
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyRequestCode() {
        return verifyRequestCode;
    }

    public void setVerifyRequestCode(String verifyRequestCode) {
        this.verifyRequestCode = verifyRequestCode;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public void setSecondVerify(boolean secondVerify) {
        this.secondVerify = secondVerify;
    }
}
