package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.modules.login.model.User;

/**
 * All hooks return false by default. PluginRegistry uses a plain instance until setAccountCallback
 * stores another. After setAccountCallback(null) or clear, the next get creates a fresh default.
 */
public class AccountCallback {

    static {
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

    /**
     * onError is a separate hook from onFailure with the same signature, so overriding one does
     * not change the other.
     */
    public boolean onError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onResume(FragmentActivity activity) {
        return false;
    }

    public boolean onDismiss(FragmentActivity activity) {
        return false;
    }

}
