/*
 * Default registration-result handler: success and failure each toast a fixed string, and success
 * also finishes the activity. The User and Throwable arguments are ignored.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.ToastUtils;

/**
 * finish register callback
 *
 */
@Deprecated
public class FinishRegisterCallback {

    static {
        PaladinResources.register("816b9979c0196aa625724524c74aff28");
    }


    public void onRegisterSuccess(FragmentActivity activity, User user) {
        String message = activity.getString(R.string.epassport_register_success);
        ToastUtils.show(activity, message);
        // Closes the host screen after the toast; the failure path below skips this, so that
        // screen stays open.
        activity.finish();
    }

    public void onRegisterFailure(FragmentActivity activity, Throwable error) {
        String message = activity.getString(R.string.epassport_sign_up_failure_message);
        ToastUtils.show(activity, message);
    }

    public void onButtonBound(Button button) {

    }
}
