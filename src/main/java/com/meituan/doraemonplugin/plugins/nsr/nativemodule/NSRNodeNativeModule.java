/*
 * Bridge module that lets JavaScript pass lists of UI command strings to the shared CommandCache
 * through its collect method, keyed by the pbac string and the page name.
 */
package com.meituan.doraemonplugin.plugins.nsr.nativemodule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.paladin.b;
import com.meituan.doraemonplugin.plugins.nsr.manager.CommandCache;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@ReactModule(name = "NSRNodeNativeModule")
public class NSRNodeNativeModule extends ReactContextBaseJavaModule {

    static {
        b.a("b3e05b43fb13c23996f85824d7961438");
    }

    public NSRNodeNativeModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        // Same name as in the ReactModule annotation; JavaScript reaches the module by this
        // string.
        return "NSRNodeNativeModule";
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void collect(String pbac, String pageName, @Nullable ReadableArray commands) {
        if (commands != null) {
            CommandCache.getInstance().storeCommands(pbac, pageName, commands.toArrayList());
        }
    }
}
