package com.meituan.passport.service;

import com.meituan.passport.utils.ApiProvider;

import java.util.Map;

import rx.functions.Func2;

/**
 * Holds the caller's parameter map itself, not a copy, so later changes to that map reach the
 * request.
 */
final class OAuthConnectFunc implements Func2 {
    private final Map params;
    private final boolean rememberMe;

    private OAuthConnectFunc(Map params, boolean rememberMe) {
        this.params = params;
        this.rememberMe = rememberMe;
    }

    public static Func2 of(Map params, boolean rememberMe) {
        return new OAuthConnectFunc(params, rememberMe);
    }

    @Override
    public Object call(Object fingerprint, Object uuid) {
        // rememberMe is fixed when the function is created; the zipped pair follows as fingerprint, then
        // uuid.
        return ApiProvider.getAccountApi().connect(params, rememberMe, (String) fingerprint, (String) uuid);
    }
}
