/*
 * Registers the gift animation view with React Native: the package adds no native module and a
 * single LiveLottieView as its view manager.
 */
package com.dianping.live.giftLottie;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The live pages' gift animation package: no native module, one view manager, the
 * "LiveLottieView" component.
 */
public class LiveLottieReactPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // A new, mutable, empty list on each call.
        return new ArrayList<>();
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // Each call builds a new LiveLottieView manager in an immutable one-element list.
        return Collections.<ViewManager>singletonList(new LiveLottieView());
    }
}
