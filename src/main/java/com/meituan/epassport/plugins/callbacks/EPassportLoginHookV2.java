/*
 * Login-flow callbacks covering account and WX login results, the forgotten-credential links, an
 * account that does not exist, and SMS sending. Every method returns false without using its
 * arguments, so only a subclass override changes anything.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.modules.login.model.User;

/**
 * 回调加强, 可以终止上层逻辑
 */
public class EPassportLoginHookV2 {

    static {
        b.a("a6620333bb6efe49da9d728f5e2624c2");
    }

    /**
     * The two onLoginSuccess overloads differ only in payload type, User or TokenBaseModel.
     * Overriding one leaves the other returning false, so a subclass that needs both events must
     * override both.
     */
    public boolean onLoginSuccess(FragmentActivity context, User user) {
        return false;
    }

    public boolean onLoginSuccess(FragmentActivity context, TokenBaseModel data) {
        return false;
    }

    public boolean onLoginFailure(FragmentActivity context, Throwable exception) {
        return false;
    }

    public boolean onWXLoginFailed(FragmentActivity context, Throwable exception) {
        return false;
    }

    public boolean onPasswordForgetClick(FragmentActivity context) {
        return false;
    }

    public boolean onAccountAndPasswordForgetClick(FragmentActivity context) {
        return false;
    }

    public boolean onAccountNotExisted(FragmentActivity context, String account) {
        return false;
    }

    public boolean onWXLoginSuccess(FragmentActivity context, User user) {
        return false;
    }

    public boolean onTenantForgetClick(FragmentActivity context) {
        return false;
    }

    public boolean onSendSmsFailure(FragmentActivity context, Throwable exception) {
        return false;
    }

    public boolean onSendSmsSuccess(FragmentActivity context) {
        return false;
    }
}
