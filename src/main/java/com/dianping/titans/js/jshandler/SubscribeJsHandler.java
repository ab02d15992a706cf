/*
 * Registers this handler with the host as a subscriber for the action named in the arguments, then
 * acknowledges at once.
 */
package com.dianping.titans.js.jshandler;

import com.meituan.android.paladin.PaladinResources;

public class SubscribeJsHandler extends BaseJsHandler {
    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        String action = jsBean().argsJson.optString("action");
        jsHost().subscribe(action, this);
        jsCallback();
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
