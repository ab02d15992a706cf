/*
 * Sub-account registration callbacks: success passes the returned SubAccountBean and failure
 * passes the Throwable. Both return false here and ignore their arguments.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;

/**
 * 子账号注册
 */

public class EPassportSubAccRegisterHookV2 {

    static {
        b.a("d7cbf29801283a6f28c9e12407696990");
    }

    public boolean onRegisterSubAccSuccess(FragmentActivity context, SubAccountBean subAccountInfo) {
        return false;
    }

    public boolean onRegisterSubAccFailed(FragmentActivity context, Throwable e) {
        return false;
    }

}
