package com.meituan.doraemon.sdk.process;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's JNI bridge has no native library on the test JVM: its loading is skipped (native
 * maps become empty sinks) and the maps the app's code asks Arguments for are React Native's own
 * Java-only maps, so what the page sends JS can be read back. Tests name these with
 * {@code @Config(shadows = ..., instrumentedPackages = "com.facebook.react.bridge")}.
 */
public final class JvmReactBridge {
    private JvmReactBridge() {
    }

    @Implements(ReactBridge.class)
    public static class NoNativeLibrary {
        @Implementation
        protected static void staticInit() {
        }
    }

    @Implements(Arguments.class)
    public static class JavaOnlyArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        @Implementation
        protected static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }
}
