/*
 * Phone-binding callbacks for bind results, binding-state queries and SMS captcha steps. Every
 * method returns false and ignores its arguments, so an instance of this class reacts to no event.
 * Subclasses override the individual methods they need.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;

public class EPassportBindPhoneHookV2 {

    static {
        b.a("84c1cee8b4fcea209b213dc98e38166c");
    }

    public boolean onBindPhoneSuccess(FragmentActivity context) {
        return false;
    }

    public boolean onBindMobileFailed(FragmentActivity context, Throwable e) {
        return false;
    }

    public boolean onQueryBindStateSuccess(FragmentActivity context, BizInfoResult bindStateBean) {
        return false;
    }

    public boolean onQueryBindStateFailed(FragmentActivity context, Throwable e) {
        return false;
    }

    public boolean onSendSMSCaptchaFailed(FragmentActivity context, Throwable e) {
        return false;
    }

    public boolean onSendSMSCaptchaToOldPhoneFailed(FragmentActivity context, Throwable e) {
        return false;
    }

    public boolean onVerifyOldPhoneBySmsFailed(FragmentActivity context, Throwable e) {
        return false;
    }
}
