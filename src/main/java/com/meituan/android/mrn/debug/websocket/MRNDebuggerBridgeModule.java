/*
 * Exposes two React Native bridge methods through which JavaScript feeds debugging data to native
 * code, and both do nothing when Environments.isOnline reports true. Native-call records are
 * reduced to a module id, method id and timestamp and handed to MRTUtil, while batches of
 * JavaScript function-call info are queued unchanged on WebsocketMessage.blockingQueue.
 */
package com.meituan.android.mrn.debug.websocket;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.debug.websocket.message.MRTUtil;
import com.meituan.android.mrn.debug.websocket.model.WebsocketMessage;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.b;
import com.sankuai.common.utils.g;

import java.util.HashMap;
import java.util.List;

public class MRNDebuggerBridgeModule extends ReactContextBaseJavaModule {

    static {
        b.a("5a132d538a07c8eeef896c753754b202");
    }

    public MRNDebuggerBridgeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this name, so renaming it breaks every JS caller.
        return "MRNDebuggerBridge";
    }

    @ReactMethod
    public void logNativeCalls(String tag, ReadableArray args) {
        if (!Environments.isOnline(getReactApplicationContext())) {
            // Native-call logging also needs the debugger panel flag stored by
            // MRNDebuggerPanelManager; a null or empty array returns before any conversion.
            if (!MRNDebuggerPanelManager.isRNDebuggerEnabled() || args == null || args.size() <= 0)
                return;
            List<Object> argList = ConversionUtil.toList(args);
            for (Object obj : argList) {
                if (obj == null) continue;
                Gson gson = new Gson();
                // Each element goes through Gson to JSON and back into a string-to-string map, so
                // its fields can be read by key whatever its concrete type.
                String json = gson.toJson(obj);
                HashMap<String, String> map = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
                // Each value goes to g.a with -1.0 as the second argument, and the double result
                // is narrowed by cast, which drops any fractional part.
                int moduleId = (int) g.a(map.get("moduleID"), -1.0);
                int methodId = (int) g.a(map.get("methodID"), -1.0);
                long timestamp = (long) g.a(map.get("timestamp"), -1.0);
                MRTUtil.appendCallStartTime(moduleId, methodId, timestamp);
            }
        }
    }

    @ReactMethod
    public void logJSFunctionCallInfos(ReadableArray args) {
        if (!Environments.isOnline(getReactApplicationContext())) {
            if (args == null || args.size() <= 0) return;
            // The raw ReadableArray is queued without conversion, and unlike logNativeCalls this
            // path does not check the panel flag.
            WebsocketMessage.blockingQueue.add(args);
        }
    }

}
