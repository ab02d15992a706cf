/*
 * Asks the performer the app set up for the signed-in account; with none, isApiSupported is false
 * and exec sends nothing.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.GetUserInfoTitans;

/**
 * 获取用户信息 (getUserInfo): the performer answers with the signed-in account.
 */
public class GetUserInfoJsHandler extends DelegatedJsHandler<GetUserInfoTitans, TTUserInfo> {
    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            // Unlike the fingerprint call, no page arguments are passed, only this handler to
            // answer through.
            JsServiceHolder.instance().getUserInfo(this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }
}
