/*
 * Password-change callbacks for success and failure; each returns false and does nothing with its
 * activity or throwable unless a subclass overrides it.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;

/**
 * 修改密码插件
 */

public class EPassportModifyPasswordHookV2 {

    static {
        b.a("670993da1d3db26c0b0edb8cfe8a8c68");
    }

    public boolean onModifyPasswordSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onModifyPasswordFailed(FragmentActivity activity, Throwable e) {
        return false;
    }

}
