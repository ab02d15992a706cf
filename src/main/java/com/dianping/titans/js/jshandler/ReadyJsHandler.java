/*
 * Answers a JS ready call. It checks the page URL with UrlVerifyStrategy only when the URL is
 * non-empty, is not on the access whitelist, and the handler's strategy is of that type. In every
 * path JS gets the same plain callback, whether verification runs, succeeds or fails.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.util.UriParamParser;

import java.util.List;

public class ReadyJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("f6be22fe9524b87f3c80892166de9c0a");
    }
    @Override
    public void exec() {
        // The whitelist comes from KNBConfig key "access_white" and falls back to its default.
        String url = jsHost().getUrl();
        // whitelisted urls skip verification
        if (TextUtils.isEmpty(url)
                || UriParamParser.isInWhiteList(url, KNBConfig.getConfig("access_white", KNBConfig.DEFAULT_ACCESS_WHITE), false)
                || !(jsHandlerVerifyStrategy instanceof UrlVerifyStrategy)) {
            jsCallback();
        } else {
            ((UrlVerifyStrategy) jsHandlerVerifyStrategy).verify(jsHost(), url, new UrlVerifyStrategy.VerifyCallback() {
                @Override
                public void onSuccess(List<String> validScopes) {
                    jsCallback();
                }

                @Override
                public void onFail() {
                    // A failed verification still answers JS exactly like a successful one.
                    jsCallback();
                }
            });
        }
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }

}
