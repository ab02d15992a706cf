/*
 * Default verification callbacks, returned by EpassportPlugins when no subclass is registered.
 * Each result method only shows a success or failure toast and leaves the activity open, and a
 * helper tags an Intent with a behaviour code. Subclasses override whichever methods they need.
 */
package com.meituan.epassport.plugins.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

/**
 * 验证用户接口的回调
 * 可通过继承此类去重新注册回调接口
 *
 */
public class EpassportVerifyUserHook{

    static {
        b.a("c350e61cb833e8366097a8010761a3e5");
    }

    public void onAccountVerifySuccess(FragmentActivity activity, User user) {
        // Message text comes from StringUtils.getString rather than from the activity.
        ToastUtils.show(activity, StringUtils.getString(R.string.epassport_account_validate_success));
    }

    public void onAccountVerifyFailure(FragmentActivity activity, Throwable throwable) {
        ToastUtils.show(activity, StringUtils.getString(R.string.epassport_account_validate_failed));
    }

    public void onMobileVerifySuccess(FragmentActivity activity, User user) {
        ToastUtils.show(activity,StringUtils.getString(R.string.epassport_phone_validate_success));
    }
    public void onMobileVerifyFailure(FragmentActivity activity, Throwable throwable) {
        ToastUtils.show(activity,StringUtils.getString(R.string.epassport_phone_validate_failure));
    }

    /**
     * Puts the code in a new Bundle under the key "Behavior" and merges it into the intent's
     * extras, replacing any earlier value for that key; for example, behavior 2 leaves the extra
     * "Behavior" set to 2.
     */
    public void onSetBehaviorMark(Intent intent, int behavior){
        Bundle bundle = new Bundle();
        bundle.putInt("Behavior",behavior);
        intent.putExtras(bundle);
    }

}
