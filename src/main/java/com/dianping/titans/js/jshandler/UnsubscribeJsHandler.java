/*
 * Reads "action" from the arguments, unsubscribes the host from it, and then calls jsCallback()
 * without a result object.
 */
package com.dianping.titans.js.jshandler;

public class UnsubscribeJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("925da2321689eee6036682ced82ff4ef");
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }

    @Override
    public void exec() {
        String action = jsBean().argsJson.optString("action");
        jsHost().unsubscribe(action);
        jsCallback();
    }
}
