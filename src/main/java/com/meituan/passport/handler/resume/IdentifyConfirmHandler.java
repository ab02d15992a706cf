package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallback;

/**
 * The identity check a sign-in by code, OAuth or a shared session may need: the service answers
 * CONFIRM_CODE, asking the owner of the number to confirm the account; it goes to the identity
 * verification page like VerifyResumeHandler's checks. Built without a number (the
 * one-argument form) the page asks for it.
 */
public class IdentifyConfirmHandler<T> extends VerifyResumeHandler<T> {

    public static final int CONFIRM_CODE = 101215;

    public IdentifyConfirmHandler(FragmentActivity activity) {
        super(activity);
    }

    public IdentifyConfirmHandler(FragmentActivity activity, String mobile, String countryCode, String type,
                                  SuccessCallback<T> callback) {
        super(activity, mobile, countryCode, type, callback);
    }

    @Override
    protected boolean handles(int code) {
        return code == CONFIRM_CODE;
    }
}
