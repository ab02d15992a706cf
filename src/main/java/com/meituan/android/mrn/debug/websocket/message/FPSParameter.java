/*
 * Samples UI-thread and JS-thread frame rates from a React Native frame callback that the
 * constructor starts, and returns them as "ui,js" integers, each capped at 60; stop ends the
 * sampling.
 */
package com.meituan.android.mrn.debug.websocket.message;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.debug.FpsDebugFrameCallback;
import com.meituan.android.paladin.PaladinResources;

public class FPSParameter implements BasicParameter {

    private FpsDebugFrameCallback fpsDebugFrameCallback;

    static {
        PaladinResources.register("193199f7154f40feb73b05fcac74338e");
    }

    public FPSParameter(ReactContext reactContext) {
        fpsDebugFrameCallback = new FpsDebugFrameCallback(reactContext);
        fpsDebugFrameCallback.start();
    }

    @Override
    public String getValue() {
        if (fpsDebugFrameCallback == null) {
            return "";
        }
        double uiFps = fpsDebugFrameCallback.getFPS() <= 60.0 ? fpsDebugFrameCallback.getFPS() : 60.0;
        double jsFps = fpsDebugFrameCallback.getJSFPS() <= 60.0 ? fpsDebugFrameCallback.getJSFPS() : 60.0;
        // Resetting after each read makes the next call measure only the frames since this one;
        // readings of 58.7 and 72.0 give "58,60".
        fpsDebugFrameCallback.reset();
        return (int) uiFps + "," + (int) jsFps;
    }

    public void stop() {
        if (fpsDebugFrameCallback != null) {
            fpsDebugFrameCallback.stop();
        }
    }
}
