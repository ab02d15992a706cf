/*
 * Validation hooks: the account and phone validation outcomes each show a fixed toast whose text
 * comes from StringUtils, while the success and login hooks below do nothing. PluginRegistry keeps
 * the first ValidateCallback set, or a default made on first read.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

public class ValidateCallback {

    static {
        PaladinResources.register("c350e61cb833e8366097a8010761a3e5");
    }

    public void onAccountValidated(FragmentActivity activity, User user) {
        // The User argument is unused, so every success shows the same text.
        String message = StringUtils.getString(R.string.epassport_account_validate_success);
        ToastUtils.show(activity, message);
    }

    public void onAccountValidateFailure(FragmentActivity activity, Throwable error) {
        // The error is not read, so every failure shows the same message regardless of cause.
        String message = StringUtils.getString(R.string.epassport_account_validate_failed);
        ToastUtils.show(activity, message);
    }

    public void onPhoneValidated(FragmentActivity activity, User user) {
        String message = StringUtils.getString(R.string.epassport_phone_validate_success);
        ToastUtils.show(activity, message);
    }

    public void onPhoneValidateFailure(FragmentActivity activity, Throwable error) {
        String message = StringUtils.getString(R.string.epassport_phone_validate_failure);
        ToastUtils.show(activity, message);
    }

    /**
     * This hook and the account and mobile login hooks are empty, so overriding them adds
     * behaviour without removing any toast.
     */
    public void onSuccess(FragmentActivity activity, User user) {
    }

    public void onAccountLoginSuccess(FragmentActivity activity, User user) {
    }

    public void onAccountLoginFailure(FragmentActivity activity, Throwable error) {
    }

    public void onMobileLoginSuccess(FragmentActivity activity, User user) {
    }

    public void onMobileLoginFailure(FragmentActivity activity, Throwable error) {
    }
}
