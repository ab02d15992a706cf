/*
 * Sends the page's "content" as a broadcast under the page-supplied "action", packed in a Bundle
 * under "content". The broadcast is skipped when either value is empty, but the page gets a
 * success callback in every case.
 */
package com.dianping.base.web.js;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.BroadcastUtils;

public class PrintJsHandler extends BaseJsHandler{
    static {
        com.meituan.android.paladin.b.a("bd24878b0324e4092786438d7707f486");
    }

    @Override
    public void exec() {
        String content = jsBean().argsJson.optString("content");
        String action  = jsBean().argsJson.optString("action");
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            BroadcastUtils.sendBroadcast(jsHost().getContext(), action, bundle);
        }
        jsCallback();
    }
}
