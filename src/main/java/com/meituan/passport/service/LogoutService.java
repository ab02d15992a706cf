/*
 * Reports a logout: doRequest zips the token pair into reportLogout, which sends it with the
 * request's map, and the result goes to the callback.
 */
package com.meituan.passport.service;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.ThirdPartyLoginParams;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;

public class LogoutService extends BaseLoginService<ThirdPartyLoginParams, Result> {
    static {
        PaladinResources.register("6aef4aa76dda3ca9836a3a564fc6491b");
    }

    /**
     * Sends the zipped fingerprint and uuid together with the request map.
     */
    rx.Observable reportLogout(String fingerprint, String uuid) {
        return ApiProvider.getUserApi().reportLogoutInfo(fingerprint, uuid, request.toMap());
    }

    @Override
    protected void doRequest() {
        rx.Observable observable = RxUtils.zipWithToken(LogoutReportFunc.of(this));
        // The chain has no resume handler, fragment manager or loading text; errors go through the
        // shared dialog-then-retry chain built for the current activity.
        RequestChain.create().add(observable).add(buildActivityErrorHandler(getActivity())).add(getCallback()).execute();
    }
}
