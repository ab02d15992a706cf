/*
 * Hands the page's fingerprint request to the performer the app set up; with none set up, the
 * method reports itself unsupported and exec sends nothing.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;

/**
 * 获取设备指纹 (getCX): the performer answers with the fingerprint for the page's business.
 */
public class GetFingerprintJsHandler extends DelegatedJsHandler<GetFingerprintTitans, TTFingerprint> {
    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            // The handler passes itself, so the performer's answer returns through it.
            JsServiceHolder.instance().getFingerprint(args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }
}
