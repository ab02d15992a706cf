package com.facebook.react.jscexecutor;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.WritableNativeMap;

/**
 * Stands in for React Native's JavaScriptCore executor (JSCExecutorFactory: JSC is a native library,
 * libjscexecutor, that does not load on the JVM). As JSC's factory does, it builds the executor's
 * config as a native map, and its executor holds native data (HybridData), so it fails, with a
 * LinkageError, where React Native's own native libraries (libreactnativejni, libfb) do not load;
 * it does both when it is made, on the caller's thread (its first executor is made then), since
 * React Native's context thread lets such an error go uncaught. Where the host stands in for those
 * libraries (the app's Robolectric host does), it is made and its executor evaluates no JS: the
 * bridge loads the bundle into it and nothing is rendered.
 */
public class JvmJSExecutorFactory implements JavaScriptExecutorFactory {
    private JavaScriptExecutor first;

    public JvmJSExecutorFactory(String appName, String deviceName) {
        WritableNativeMap config = new WritableNativeMap();
        config.putString("OwnerIdentity", "ReactNative");
        config.putString("AppIdentity", appName);
        config.putString("DeviceIdentity", deviceName);
        first = executor();
    }

    @Override
    public synchronized JavaScriptExecutor create() {
        JavaScriptExecutor executor = first != null ? first : executor();
        first = null;
        return executor;
    }

    private static JavaScriptExecutor executor() {
        return new JavaScriptExecutor(new HybridData()) {
            @Override
            public String getName() {
                return "JvmJSExecutor";
            }
        };
    }

    @Override
    public String toString() {
        return "JvmJSExecutor";
    }
}
