/*
 * Defines the account-flow hook set: one no-op method per event, from start and token receipt
 * through login, SMS, account choice, forgotten credentials and finish. Each hook takes the host
 * FragmentActivity and returns false. Subclasses override only the events they care about.
 * PluginRegistry holds one instance, replaceable with setAccountCallback, and falls back to a
 * fresh AccountCallback when none is set. The hooks share no state, so call order is left to the
 * caller.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.EpassportException;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.modules.login.model.User;

public class AccountCallback {

    static {
        // Runs once, when the class is first initialized, not once per instance.
        PaladinResources.register("a6620333bb6efe49da9d728f5e2624c2");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    public boolean onTokenReceived(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onLoginSuccess(FragmentActivity activity, User user) {
        return false;
    }

    /**
     * Overloads onLoginSuccess by argument type, so a call with a literal null second argument is
     * ambiguous and needs a cast to pick User or TokenBaseModel.
     */
    public boolean onLoginSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onMessage(FragmentActivity activity, String message) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onCancel(FragmentActivity activity) {
        return false;
    }

    public boolean onUserUpdated(FragmentActivity activity, User user) {
        return false;
    }

    public boolean onRetryFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onFinish(FragmentActivity activity) {
        return false;
    }

    public boolean onError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onResume(FragmentActivity activity) {
        return false;
    }

    public boolean onDismiss(FragmentActivity activity) {
        return false;
    }

    public boolean onSignUp(FragmentActivity activity) {
        return false;
    }

    public boolean onSendSmsSuccess(FragmentActivity activity) {
        return false;
    }

    /**
     * onSendSmsFailure takes the same parameters but is a separate method, so overriding this one
     * leaves that one returning false.
     */
    public boolean onSendSmsFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onChooseAccountSuccess(FragmentActivity activity, MobileSwitchResponse mobileSwitchResponse) {
        return false;
    }

    /**
     * Like the SMS pair, onLoginFailure is a distinct method with identical parameters, and each
     * must be overridden on its own.
     */
    public boolean onLoginFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onAccountNotExisted(FragmentActivity activity, String message) {
        return false;
    }

    public boolean onWXLoginSuccess(FragmentActivity activity, User user) {
        return false;
    }

    public boolean onWXLoginFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onForgetPassword(FragmentActivity activity) {
        return false;
    }

    public boolean onForgetAccount(FragmentActivity activity) {
        return false;
    }

    public boolean onForgetTenant(FragmentActivity activity) {
        return false;
    }

    public boolean onSendSmsFailure(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onLoginFailure(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}
