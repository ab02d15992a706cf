/*
 * Collects error and phone-binding hooks, each a no-op that takes the host activity, plus a
 * Throwable for failures, and returns false. PluginRegistry creates a default instance on first
 * read through getErrorCallback.
 */
package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;

public class ErrorCallback {

    static {
        PaladinResources.register("84c1cee8b4fcea209b213dc98e38166c");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onRetryFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onCancelFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onSendSMSCaptchaToOldPhoneFailed(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onSendSMSCaptchaFailed(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onVerifyOldPhoneBySmsFailed(FragmentActivity activity, Throwable error) {
        return false;
    }

    /**
     * The two success hooks, this one and handleBindSuccess, carry no error argument; every other
     * hook receives the Throwable that failed.
     */
    public boolean onBindPhoneSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onBindPhoneFailed(FragmentActivity activity, Throwable error) {
        return false;
    }

    /**
     * The handle* trio parallels onError and the bind-phone hooks with the same parameters but as
     * separate methods, so overriding one set does not affect the other.
     */
    public boolean handleError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handleBindSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean handleBindError(FragmentActivity activity, Throwable error) {
        return false;
    }
}
