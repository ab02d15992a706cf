/*
 * Account-change callbacks for success and failure; both return false and ignore their arguments,
 * leaving any reaction to a subclass.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;

public class EPassportModifyAccountHookV2 {

    static {
        b.a("746dc7926c95350d98e748be3d5f6a16");
    }

    public boolean changeSuccess(FragmentActivity context) {
        return false;
    }

    public boolean changeFailed(FragmentActivity context, Throwable e) {
        return false;
    }

}
