/*
 * Sub-account callbacks for modify success, modify failure and a failed info query. All three
 * return false and use none of their arguments; subclasses override the ones they need.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;

/**
 * 修改子账号
 */

public class EPassportSubAccModifyHookV2 {

    static {
        b.a("33320dfbac0d6eb37b66e2de95cc02ff");
    }

    public boolean onModifySubAccFailed(FragmentActivity context, Throwable e) {
        return false;
    }

    public boolean onModifySubAccSuccess(FragmentActivity context) {
        return false;
    }

    public boolean onQuerySubAccInfoFailed(FragmentActivity context, Throwable e) {
        return false;
    }
}
