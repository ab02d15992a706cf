package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallback;

/**
 * The identity check of a carrier one-tap sign-in with China Telecom: the page gets the carrier's
 * number token and device values (first, second) with the check's ticket, like VerifyResumeHandler.
 */
public class ChinaTelecomResumeHandler<T> extends VerifyResumeHandler<T> {

    public ChinaTelecomResumeHandler(FragmentActivity activity, String mobile, String countryCode, String type,
                                     String first, String second, SuccessCallback<T> callback) {
        super(activity, mobile, countryCode, type, first, second, callback);
    }
}
