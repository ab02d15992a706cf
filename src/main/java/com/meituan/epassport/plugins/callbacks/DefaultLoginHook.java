/*
 * Concrete account-login hook whose success and failure callbacks do nothing. It can serve
 * wherever an EpassportAccountLoginHook instance is required, and every other callback keeps the
 * base class's no-op default.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.modules.login.model.User;

/**
 * 默认的外部接口
 */

public class DefaultLoginHook extends EpassportAccountLoginHook {

    static {
        b.a("ac58b28ffc7b5d2b18ee2085086608f0");
    }

    @Override
    public void onLoginSuccess(FragmentActivity activity, User user) {

    }

    @Override
    public void onLoginFailure(FragmentActivity activity, EpassportException e) {

    }
}
