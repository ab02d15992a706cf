/*
 * An immutable pair of a password and its remember-password flag, set once through the constructor
 * and exposed only through getters.
 */
package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

/**
 * 账户存储的信息
 */
@Keep
public final class AccountSavingInfo {
    static {
        b.a("97620d142272708d7892b066768feafc");
    }

    /**
     * 账号密码
     */
    private String password;
    /**
     * 记住密码标志
     */
    private int rememberPwd;

    public AccountSavingInfo(String password, int rememberPwd) {
        this.password = password;
        this.rememberPwd = rememberPwd;
    }

    public String getPassword() {
        return password;
    }

    /**
     * An int flag, the same type as AccountLoginInfo's rememberPwd.
     */
    public int getRememberPwd() {
        return rememberPwd;
    }
}
