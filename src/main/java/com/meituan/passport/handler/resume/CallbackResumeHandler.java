package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.ApiException;

import rx.Observable;

/**
 * Hands a sign-in's follow-up step to the screen that asked for it: the service answers
 * STEP_CODE when the sign-in goes on in a step the screen runs itself (its data names the step),
 * and a screen that gave a step callback hears the data; the request then ends without a user.
 * Without a step callback the refusal goes on.
 */
public class CallbackResumeHandler<T> extends ActivityResumeHandler<T> {

    public static final int STEP_CODE = 101199;

    private final SuccessCallback stepCallback;

    /** callback is the sign-in's own (it hears the user through the request chain). */
    public CallbackResumeHandler(FragmentActivity activity, SuccessCallback<T> callback, SuccessCallback stepCallback) {
        super(activity);
        this.stepCallback = stepCallback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Observable<T> handleApiError(ApiException error, FragmentActivity activity) {
        if (error.code == STEP_CODE && stepCallback != null) {
            stepCallback.onSuccess(error.data);
            return Observable.empty();
        }
        return Observable.error(error);
    }
}
