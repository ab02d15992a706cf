/*
 * Declares a task that is configured through setters and then started with submit, as
 * FaceOpenApplyService does with setActivity, setRequest and submit. T bounds the request to
 * RequestParams, and R types the result passed to setCallback.
 */
package com.meituan.passport.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.pojo.request.RequestParams;

/**
 * 关联Activity或者Fragment与Service的Task
 */

public interface ServiceTask<T extends RequestParams, R> extends ClickAction {

    /**
     * Typed to R, unlike setSuccessCallback below, which takes a raw SuccessCallback.
     */
    void setCallback(SuccessCallback<R> callback);

    void setRequest(T t);

    void submit();

    void setFragment(Fragment fragment);

    void setActivity(FragmentActivity activity);

    void setSuccessCallback(SuccessCallback callback);

    void setErrorHandler(ExceptionHandler handler);
}
