/*
 * Forwards the page's "content" string as a broadcast with the action named by "action", carrying
 * it in a Bundle under "content". If either value is empty nothing is broadcast, but the empty
 * callback is still made.
 */
package com.dianping.web.zeus.jshandler;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.utils.BroadcastUtils;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class PrintJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String printContent = jsBean().argsJson.optString("content");
        String broadcastAction = jsBean().argsJson.optString("action");
        if (!TextUtils.isEmpty(broadcastAction) && !TextUtils.isEmpty(printContent)) {
            Bundle bundle = new Bundle();
            bundle.putString("content",printContent);
            BroadcastUtils.sendBroadcast(jsHost().getContext(), broadcastAction, bundle);
        }

        jsCallback();
    }
}
