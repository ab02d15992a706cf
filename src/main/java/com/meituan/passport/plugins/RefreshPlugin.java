package com.meituan.passport.plugins;

import android.text.TextUtils;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.UserCenter;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Gives the credential a token refresh is asked with. The host hands in none here, so the
 * signed-in session's own token is that credential, read off the main thread as the other
 * plugins' values are; with no one signed in there is nothing to refresh.
 */
public class RefreshPlugin {

    public Observable<String> getRefreshParam() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return UserCenter.getInstance(ContextHolder.getContext()).getToken();
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String token) {
                return !TextUtils.isEmpty(token);
            }
        }).subscribeOn(Schedulers.io());
    }
}
