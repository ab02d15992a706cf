/*
 * Shows a native toast with the title taken from the page's arguments, choosing the toast kind by
 * the requested timeout, and answers the page only when a toast was shown.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.ToastUtils;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class ToastJsHandler extends BaseJsHandler {

    static {
        b.a("4754557f8be6566a2e86a2ba798e9c40");
    }

    @Override
    public void exec() {
        JSONObject dataJson = jsBean().argsJson;
        String title = dataJson.optString("title");
        int timeout = dataJson.optInt("timeout");
        makeToast(title, timeout);
    }

    private void makeToast(String title, int timeout) {
        // An empty or absent title gives an empty string from optString, so no toast is shown and
        // jsCallback is skipped.
        if (!TextUtils.isEmpty(title)) {
            // optInt gives 0 when timeout is absent, so 3000 uses showToast, while a missing value
            // or exactly 2000 falls through to showDefaultToast.
            if (timeout > 2000)
                ToastUtils.showToast((Activity) jsHost().getContext(), title);
            else
                ToastUtils.showDefaultToast((Activity) jsHost().getContext(), title);
            jsCallback();
        }
    }
}
