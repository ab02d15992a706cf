package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.login.model.User;

/**
 * 注册回调
 */
public class RegisterCallback {

    static {
        // Both hooks do nothing by default. PluginRegistry installs a plain instance if
        // setRegisterCallback was never called first.
        PaladinResources.register("ba79a70652cfa5eed1b77c350cc8c6a6");
    }


    /**
     * on register success
     */
    public void onRegisterSuccess(FragmentActivity activity, User user) {

    }

    /**
     * on register failure
     */
    public void onRegisterFailure(FragmentActivity activity, Throwable error) {

    }

    /** The add-account and register-behaviour sign-in call this form; it is the register hook. */
    public void onSuccess(FragmentActivity activity, User user) {
        onRegisterSuccess(activity, user);
    }

    public void onFailure(FragmentActivity activity, Throwable error) {
        onRegisterFailure(activity, error);
    }
}
