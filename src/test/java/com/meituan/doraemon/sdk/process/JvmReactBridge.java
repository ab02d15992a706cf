package com.meituan.doraemon.sdk.process;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.ChoreographerCompat;
import com.facebook.yoga.YogaConfig;
import com.facebook.yoga.YogaNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * React Native's native libraries have no build for the JVM that hosts the app (Robolectric): the
 * loading of its JNI bridge (libreactnativejni), JNI base (libfb) and layout (libyoga) is skipped and
 * their JNI calls do nothing (native maps become empty sinks). Those shadows stand in for the
 * native runtime host-wide (src/test/resources/robolectric.properties names them and instruments
 * their packages), so that the running app's MRN pages go their container's own path; React's frame
 * callbacks come one display frame apart on the host's clock, as a device's display paces them. The maps the
 * app's code asks Arguments for are React Native's own Java-only maps only where a test names
 * {@link JavaOnlyArguments} in its {@code @Config(shadows = ...)}, so what the page sends JS can be
 * read back.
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

    @Implements(HybridData.class)
    public static class NoJniBase {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** Yoga's config and nodes get a stand-in native handle (their other JNI calls do nothing). */
    @Implements(YogaConfig.class)
    public static class NoYogaConfigLibrary {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected long jni_YGConfigNew() {
            return 1;
        }
    }

    @Implements(YogaNode.class)
    public static class NoYogaNodeLibrary {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected long jni_YGNodeNew() {
            return 1;
        }

        @Implementation
        protected long jni_YGNodeNewWithConfig(long config) {
            return 1;
        }
    }

    /**
     * The host fires a frame as soon as one is asked for, and React's UI queue asks for the next one
     * from each frame while its page is resumed: without a frame's interval between them, the main
     * looper never idles.
     */
    @Implements(ChoreographerCompat.class)
    public static class DisplayFramePacing {
        @RealObject
        private ChoreographerCompat real;

        @Implementation
        protected void postFrameCallback(ChoreographerCompat.FrameCallback callback) {
            real.postFrameCallbackDelayed(callback, 16);
        }
    }

    /** A native map is a sink here, for the Java-only maps that {@link JavaOnlyArguments} hands out too. */
    @Implements(WritableNativeMap.class)
    public static class NativeMapSink {
        @Implementation
        protected void putMap(String key, WritableMap value) {
        }

        @Implementation
        protected void putArray(String key, WritableArray value) {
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
