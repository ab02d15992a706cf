/*
 * Shows a fixed register-success or register-failure toast. Neither hook reads the User or
 * Throwable, and neither closes the activity, unlike the success path of FinishRegisterCallback.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

/**
 * Register result prompt
 */
@Deprecated
public class RegisterToastCallback {

    static {
        PaladinResources.register("74e7115b0a165aaa3706c25e645a0f11");
    }


    /**
     * Text comes from StringUtils, not the activity. The activity is used only to show the
     * toast.
     */
    public void onRegisterSuccess(FragmentActivity activity, User user) {
        String message = StringUtils.getString(R.string.epassport_register_success);
        ToastUtils.show(activity, message);
    }

    public void onRegisterFailure(FragmentActivity activity, Throwable error) {
        // The failure text is the same for every error; error-specific text needs an override of
        // this method.
        String message = StringUtils.getString(R.string.epassport_register_failed);
        ToastUtils.show(activity, message);
    }
}
