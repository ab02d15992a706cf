/*
 * Mobile sign-up callbacks whose defaults are not empty: success and failure each show a toast
 * built from a fixed string resource. A subclass that overrides a method replaces that toast
 * unless it calls super.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

public class EpassportMobileSignUpHook {

    static {
        b.a("74e7115b0a165aaa3706c25e645a0f11");
    }

    public void onSuccess(FragmentActivity context, User pojo) {
        ToastUtils.show(context, StringUtils.getString(R.string.epassport_register_success));
    }

    public void onFailure(FragmentActivity context, Throwable throwable) {
        // The throwable is never inspected, so every failure shows the same register-failed text.
        ToastUtils.show(context, StringUtils.getString(R.string.epassport_register_failed));
    }
}
