/*
 * Deprecated set of login, SMS and register hooks, each a no-op returning false; getUserCallback
 * in PluginRegistry still supplies a default instance.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.login.model.User;

@Deprecated
public class UserCallback {

    static {
        PaladinResources.register("08bc380964fb44133a6abd3fb3eb6ddc");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    public boolean onLoginSuccess(FragmentActivity activity, User user) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, @Nullable Throwable error) {
        return false;
    }

    public boolean onError(FragmentActivity activity, @Nullable Throwable error) {
        return false;
    }

    /**
     * onSendSmsSuccess and onSmsSent have the same parameters but are separate methods; overriding
     * one leaves the other returning false.
     */
    public boolean onSendSmsSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onSendSmsFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onRegisterSuccess(FragmentActivity activity, User user) {
        return false;
    }

    public boolean onRegisterFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onSmsSent(FragmentActivity activity) {
        return false;
    }
}
