/*
 * Login-result hooks for SMS sending, login and verification, each a no-op returning false that
 * receives the host activity and the result or error of its step.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public class LoginResultCallback {

    static {
        PaladinResources.register("83c8b94041ff5607d3ce9c2a0d7bf97c");
    }

    /**
     * onSmsSendSuccess takes the same SendSmsResult. The two are independent, so a subclass must
     * override whichever one its caller invokes.
     */
    public boolean onSmsSent(FragmentActivity activity, SendSmsResult sendSmsResult) {
        return false;
    }

    public boolean onLoginSuccess(FragmentActivity activity, User user) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    /**
     * Both onFailure and onError accept any Throwable, while the SMS and verify failure hooks
     * accept only EpassportException.
     */
    public boolean onError(FragmentActivity activity, Throwable throwable) {
        return false;
    }

    public boolean onSmsSendSuccess(FragmentActivity activity, SendSmsResult sendSmsResult) {
        return false;
    }

    public boolean onSmsSendFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onVerifySuccess(FragmentActivity activity, User user) {
        return false;
    }

    public boolean onVerifyFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}
