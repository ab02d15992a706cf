package com.dianping.gcmrnmodule.delegate;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.i;
import com.facebook.react.modules.core.b;

import java.util.List;

/**
 * Describes what a hosting scene supplies to create, render and start one MRN module.
 */
public interface IModuleScene {

    String getJSBundleName();

    String getMainComponentName();

    List<i> getRegistPackages();

    boolean renderApplicationImmediately();

    void startMRNModule(ReactInstanceManager reactInstanceManager);

    b getDefaultHardwareBackBtnHandler();

    ReactRootView getReactRootView();
}
