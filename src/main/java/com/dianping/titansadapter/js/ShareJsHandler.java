/*
 * Sends a share request to the installed JS service and turns certain activity results into a
 * share failure. The service reports its outcome through this handler, and onActivityResult adds a
 * failure callback when the result is canceled or the returned intent flags it.
 */
package com.dianping.titansadapter.js;

import android.app.Activity;
import android.content.Intent;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.meituan.android.paladin.PaladinManager;

/**
 * 分享
 */
public class ShareJsHandler extends DelegatedJsHandler<ShareTitans, TTShare> {
    static {
        PaladinManager.register("dde362a21a41b89f70b8798cca05a5c9");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            JsServiceHolder.instance().share(args(), this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public int jsHandlerType() {
        if (JsServiceHolder.instance() != null && JsServiceHolder.instance().isEnabled
                (20)) {
            return 1;
        }
        return super.jsHandlerType();
    }

    /**
     * Calls super first, then reports errorCode -300 with the message unshare when resultCode is
     * RESULT_CANCELED, or when the intent's extra_call_back is 1 or 2. Any other outcome, for
     * example RESULT_OK with extra 0 or with no extra, sends nothing from here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_CANCELED) {
            TTShare bean = new TTShare();
            bean.errorCode = -300;
            bean.errorMsg = "unshare";
            failCallback(bean);
        } else if (intent != null && intent.hasExtra("extra_call_back")) {
            int result = intent.getIntExtra("extra_call_back", -1);
            if (result == 1 || result == 2) {
                TTShare bean = new TTShare();
                bean.errorCode = -300;
                bean.errorMsg = "unshare";
                failCallback(bean);
            }
        }
    }
}
