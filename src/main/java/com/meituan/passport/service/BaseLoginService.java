/*
 * Shared base for the passport login services: a caller sets the request, an activity or fragment
 * and callbacks, then submit (directly or through onClick) checks the request, releases it and
 * calls the subclass's doRequest. Subclasses read the stored request and callbacks while building
 * their request chains. They find the host screen through getActivity and getFragment, which
 * return null once it is gone or finishing. The builder methods put together the dialog-then-retry
 * error chain several subclasses share.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ExceptionDialogHandler;
import com.meituan.passport.handler.exception.ExceptionRetryHandler;
import com.meituan.passport.pojo.request.RequestParams;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class BaseLoginService<T extends RequestParams, R> implements ServiceTask<T, R> {
    /**
     * Read by subclasses when they build API calls; submit dereferences it, so setRequest must run
     * before submit or onClick.
     */
    protected T request;

    /**
     * Held weakly so a pending request does not keep a destroyed screen in memory.
     */
    private WeakReference<Fragment> fragmentRef;

    private SuccessCallback<R> callback;

    private ExceptionHandler errorHandler;

    private WeakReference<FragmentActivity> activityRef;

    /**
     * Raw-typed and separate from callback; subclasses pass it to their resume and face-collect
     * handlers.
     */
    private SuccessCallback successCallback;

    public void onResult(Object object) {

    }

    @Override
    public void setActivity(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setFragment(final Fragment fragment) {
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    public void setRequest(final T request) {
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        submit();
    }

    @Override
    public void submit() {
        // Nothing is sent when isValid returns false; for a valid request, releaseAll runs before
        // doRequest builds any call.
        if (request.isValid()) {
            request.releaseAll();
            doRequest();
        }
    }

    protected abstract void doRequest();

    public SuccessCallback<R> getCallback() {
        return callback;
    }

    @Override
    public void setCallback(SuccessCallback<R> callback) {
        this.callback = callback;
    }

    public ExceptionHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    public void setErrorHandler(ExceptionHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public SuccessCallback getSuccessCallback() {
        return successCallback;
    }

    protected FragmentActivity getActivity() {
        FragmentActivity activity = null;
        // An activity set through setActivity takes precedence: the fragment is only consulted
        // when no activity was ever set, even if the activity reference has since been cleared.
        if (activityRef != null) {
            activity = activityRef.get();
        } else if (fragmentRef != null) {
            final Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                activity = fragment.getActivity();
            }
        }
        // A finishing activity is reported as null, so the callers' null checks also skip work for
        // screens that are closing.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return null;
    }

    protected Fragment getFragment() {
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    protected ErrorHandler buildActivityErrorHandler(FragmentActivity activity) {
        return (ErrorHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new ExceptionDialogHandler(activity, getErrorHandler()))
                .add(new ExceptionRetryHandler(activity, getErrorHandler())).build();
    }

    /**
     * Same chain as buildActivityErrorHandler, except that the dialog handler also gets code;
     * subclasses pass their own value, such as 200 or 700.
     */
    protected ErrorHandler buildCodedErrorHandler(FragmentActivity activity, int code) {
        return (ErrorHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new ExceptionDialogHandler(activity, getErrorHandler(), code))
                .add(new ExceptionRetryHandler(activity, getErrorHandler())).build();
    }

    protected ErrorHandler buildFragmentErrorHandler(Fragment fragment) {
        return (ErrorHandler) BaseHandler.HandlerChainBuilder.builder()
                .add(new ExceptionDialogHandler(fragment, getErrorHandler()))
                .add(new ExceptionRetryHandler(fragment, getErrorHandler())).build();
    }

}
