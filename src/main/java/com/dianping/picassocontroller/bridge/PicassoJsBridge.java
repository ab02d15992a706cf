/*
 * Receives script calls on the native side and unpacks five arguments from the array into the
 * annotation-based bridge dispatcher, whose Value it returns.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.BridgeMethodDispatcher;

public class PicassoJsBridge extends JavaScriptInterface {
    static {
        com.meituan.android.paladin.b.a("97cb28a127e4a2092ffabafce4c9f1fb");
    }

    @Override
    public Value exec(Value[] args) {
        // This false Value is returned when dispatch throws, including when fewer than five
        // arguments arrive.
        Value result = new Value(false);
        try {
            // Forwards the five bridge arguments; the fourth is passed through as a raw Value
            result = BridgeMethodDispatcher.invoke(args[0].string(), args[1].string(), args[2].string(), args[3], args[4].string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
