/*
 * Takes calls from JavaScript and hands them to BridgeMethodDispatcher, returning false to the
 * script when a call fails.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.BridgeMethodDispatcher;
import com.meituan.android.paladin.b;

/**
 * 提供JS执行Java的入口
 */
public class PCSBImpl extends JavaScriptInterface {
    static {
        b.a("97cb28a127e4a2092ffabafce4c9f1fb");
    }

    @Override
    public Value exec(Value[] values) {
        // Needs at least five arguments: the first, second, third and fifth are read as strings,
        // and the fourth is passed on as a raw Value.
        try {
            Value rtn = BridgeMethodDispatcher.invoke(
                    values[0].string(),
                    values[1].string(),
                    values[2].string(),
                    values[3],
                    values[4].string());
            return rtn;
        } catch (Exception e) {
            // Any exception, including a short argument array, becomes a false result instead of
            // reaching the JS engine.
            e.printStackTrace();
            return new Value(false);
        }
    }
}
