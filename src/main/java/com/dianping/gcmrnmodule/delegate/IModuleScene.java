/*
 * Describes the host a module page runs in: which bundle and main component to load, which
 * packages to register and whether to render at once. It also hands back the root view and
 * back-button handler, and receives the ReactInstanceManager through startMRNModule.
 */
package com.dianping.gcmrnmodule.delegate;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public interface IModuleScene {

    String getJSBundleName();

    String getMainComponentName();

    List<ReactPackage> getRegistPackages();

    boolean renderApplicationImmediately();

    void startMRNModule(ReactInstanceManager reactInstanceManager);

    DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler();

    ReactRootView getReactRootView();
}
