package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import javax.annotation.Nullable;

/**
 * Stands in for the maker's React Native fork addition (the fork is not published; React Native
 * 0.59 is served): the root view an MRN page mounts its bundle's component in. A start names the
 * bundle (moduleName) and its component apart; the JS application started is the component. Its
 * run of the application is open to the views built on it.
 */
public class MRNRootView extends ReactRootView {

    public MRNRootView(Context context) {
        super(context);
    }

    public MRNRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRNRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the bundle's component, as the five-argument start with no extra parameter. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      String componentName, @Nullable Bundle initialProperties) {
        startReactApplication(reactInstanceManager, moduleName, componentName, initialProperties, null);
    }

    /**
     * Starts the bundle's component with these initial properties. The extra parameter is for the
     * fork's native side, which React Native 0.59 has no place for.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      String componentName, @Nullable Bundle initialProperties,
                                      @Nullable String extraParam) {
        super.startReactApplication(reactInstanceManager, componentName, initialProperties);
    }

    @Override
    public void runApplication() {
        super.runApplication();
    }
}
