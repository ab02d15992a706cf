package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.ErrorNotifier;

import rx.Observable;

/**
 * Takes the user out of a sign-in that went through with a notice: the service answers
 * NOTICE_CODE with its notice as the message and the signed-in user as the data. The user is the
 * request's result; the notice's code goes to the error listener when one is given, else the notice
 * shows as a toast. Other refusals go on.
 */
public class ResultResumeHandler<T> extends ActivityResumeHandler<T> {

    public static final int NOTICE_CODE = 101157;

    /** Told the code of a sign-in that went through with a notice. */
    public interface ErrorListener {
        void onError(int code);
    }

    private final ErrorListener errorListener;

    /** callback and stepCallback are the sign-in's own; the user goes on to them through the chain. */
    public ResultResumeHandler(FragmentActivity activity, SuccessCallback<T> callback, SuccessCallback stepCallback) {
        this(activity, callback, stepCallback, null);
    }

    public ResultResumeHandler(FragmentActivity activity, SuccessCallback<T> callback, SuccessCallback stepCallback,
                               ErrorListener errorListener) {
        super(activity);
        this.errorListener = errorListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Observable<T> handleApiError(ApiException error, FragmentActivity activity) {
        if (error.code != NOTICE_CODE || TextUtils.isEmpty(error.data)) {
            return Observable.error(error);
        }
        User user;
        try {
            user = new Gson().fromJson(error.data, User.class);
        } catch (RuntimeException e) {
            return Observable.error(error);
        }
        if (user == null || TextUtils.isEmpty(user.token)) {
            return Observable.error(error);
        }
        if (errorListener != null) {
            errorListener.onError(error.code);
        } else {
            ErrorNotifier.getInstance().notifyError(activity, error.code, error.getMessage());
        }
        return Observable.just((T) user);
    }
}
