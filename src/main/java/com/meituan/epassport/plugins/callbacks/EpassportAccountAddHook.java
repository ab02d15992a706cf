/*
 * Add-account callbacks with empty bodies and no return value, so nothing signals whether the
 * event was handled; a subclass overrides onSuccess or onFailure to react.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.User;

public class EpassportAccountAddHook {

    static {
        b.a("ba79a70652cfa5eed1b77c350cc8c6a6");
    }

    public void onSuccess(FragmentActivity context, User pojo) {

    }

    public void onFailure(FragmentActivity context, Throwable throwable) {

    }

}
