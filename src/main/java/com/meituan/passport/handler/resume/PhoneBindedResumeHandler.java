/*
 * Recovers a failed User request for one ApiException code, and only when a PhoneBindCallback was
 * supplied. The error message and activity go to
 * UserPhoneBindedErrorFragment.handleUserPhoneBindedError, and the Integer stream it returns is
 * given to the callback. Whatever the callback returns replaces the failed stream.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.dialogs.UserPhoneBindedErrorFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;

public class PhoneBindedResumeHandler extends ActivityResumeHandler<User> {

    private PhoneBindCallback callback;

    static {
        PaladinResources.register("bd0e0378f875c383eda051b6a5c12eb4");
    }

    /**
     * Decides how to continue from the fragment's Integer results; its returned stream is what the
     * subscriber sees.
     */
    public interface PhoneBindCallback {
        rx.Observable<User> resume(rx.Observable<Integer> resultListener);
    }

    public PhoneBindedResumeHandler(FragmentActivity activity, PhoneBindCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public rx.Observable<User> handleApiError(ApiException error, FragmentActivity activity) {
        // 101055: the phone is already bound to another account
        if (error.code == 101055 && callback != null) {
            // With no callback, even this code falls through and the error is re-emitted for the
            // next handler.
            return callback.resume(UserPhoneBindedErrorFragment.handleUserPhoneBindedError(error.getMessage(), activity));
        }
        return rx.Observable.error(error);
    }
}
