package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsHost;

import java.util.Collections;
import java.util.List;

/**
 * Lets a page call a checked bridge method when its page's address is one its host trusts; a
 * page's "ready" asks for the check ahead and learns which methods it may call.
 */
public class UrlVerifyStrategy implements JsHandlerVerifyStrategy {
    /** The method scope a trusted page gets: all of them. */
    public static final String SCOPE_ALL = "*";

    public interface VerifyCallback {
        void onSuccess(List<String> validScopes);

        void onFail();
    }

    @Override
    public boolean verify(JsHandler jsHandler) {
        JsHost host = jsHandler.jsHost();
        return host != null && host.isInWhiteList(host.getUrl());
    }

    public void verify(JsHost host, String url, VerifyCallback callback) {
        if (host != null && host.isInWhiteList(url)) {
            callback.onSuccess(Collections.singletonList(SCOPE_ALL));
        } else {
            callback.onFail();
        }
    }
}
