/*
 * Entry point for JS calls into native modules. exec reads a host name and four more arguments,
 * finds the host by that name, and hands everything to ModuleRegistry.dispatch, returning its
 * result to JS.
 */
package com.dianping.quakerbird.controller.bridge;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.quakerbird.QBService;
import com.dianping.quakerbird.controller.annotation.ModuleRegistry;

public class HostInvokeBridge extends JavaScriptInterface {

    static {
        com.meituan.android.paladin.b.a("bf2dab72727d81097df4a4ae8a99f2a1");
    }

    @Override
    public Value exec(Value[] args) {
        try {
            String hostname = args[0].string();
            return ModuleRegistry.dispatch(QBService.instance().getHost(hostname), args[1].string(), args[2].string(), args[3], args[4].string());
        } catch (Exception e) {
            e.printStackTrace();
            return new Value(false);
        }
    }
}
