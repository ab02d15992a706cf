/*
 * SMS-send and verification callbacks for the WaiMai verify flow: successes pass a SendSmsResult
 * or a User, and failures pass a Throwable. All four return false and leave their arguments
 * unused, so only a subclass override changes behaviour.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public class EPassportWaiMaiVerifyHookV2 {
    static {
        b.a("83c8b94041ff5607d3ce9c2a0d7bf97c");
    }

    public boolean onSmsSendFailed(FragmentActivity context, Throwable throwable) {
        return false;
    }

    public boolean onSmsSendSuccess(FragmentActivity context, SendSmsResult pojo) {
        return false;
    }

    public boolean onVerifySuccess(FragmentActivity context, User user) {
        return false;
    }

    public boolean onVerifyFailed(FragmentActivity context, Throwable throwable) {
        return false;
    }
}
