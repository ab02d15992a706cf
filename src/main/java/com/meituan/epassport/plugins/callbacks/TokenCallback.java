/*
 * Hooks for the token flow, from start and token receipt to sign-up and to privacy and login
 * clicks, each a no-op returning false. PluginRegistry creates the default through
 * getTokenCallback.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;

public class TokenCallback {

    static {
        PaladinResources.register("9a78d22cda8ea03ae0994e288339a89f");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    /**
     * Both this hook and onSignUpSuccess hand over a TokenBaseModel, so handling the model from
     * either path means overriding both.
     */
    public boolean onTokenReceived(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onCancel(FragmentActivity activity) {
        return false;
    }

    public boolean onError(FragmentActivity activity, Throwable e) {
        return false;
    }

    /**
     * Click hooks receive only the activity; no view or event is passed.
     */
    public boolean onLoginClick(FragmentActivity activity) {
        return false;
    }

    public boolean onPrivacyClick(FragmentActivity activity) {
        return false;
    }

    public boolean onSendSmsFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onSignUpSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onSignUpFailure(FragmentActivity activity, Throwable error) {
        return false;
    }
}
