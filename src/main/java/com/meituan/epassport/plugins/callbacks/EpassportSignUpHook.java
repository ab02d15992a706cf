/*
 * Default sign-up result callback, returned by EpassportPlugins when no subclass is registered:
 * success shows a toast and closes the activity, failure shows a toast and leaves the screen open,
 * and the button-text method does nothing.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.ToastUtils;

/**
 * 注册结果的回调
 * 可通过继承此类去重新注册回调接口
 *
 */
public class EpassportSignUpHook{

    static {
        b.a("816b9979c0196aa625724524c74aff28");
    }

    public void onSuccess(FragmentActivity activity, User user) {
        ToastUtils.show(activity, activity.getString(R.string.epassport_register_success));
        // Closing the activity ends the sign-up screen after success; a subclass that overrides
        // this method must finish it itself if needed.
        activity.finish();
    }

    public void onFailure(FragmentActivity activity, Throwable throwable) {
        ToastUtils.show(activity,activity.getString(R.string.epassport_sign_up_failure_message));
    }

    /**
     * Empty by default, so the register button keeps its text unless a subclass overrides this.
     */
    public void onChangeButtonText(Button btRegister){

    }

}
