/*
 * Contract a container implements to host a React Native screen. It supplies the root view,
 * component and bundle names, launch options and extra packages, and says whether and after what
 * delay to unmount when hidden. It also provides progress, error and root views, with methods to
 * switch between them.
 */
package com.meituan.android.mrn.container;

import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.log.b;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public interface IMRNScene extends b {

    ReactRootView getReactRootView();

    String getMainComponentName();

    String getJSBundleName();


    Bundle getLaunchOptions();


    boolean renderApplicationImmediately();


    List<ReactPackage> getRegistPackages();


    boolean unmountReactApplicationWhenHidden();


    long unmountReactApplicationDelayMillisWhenHidden();


    View getProgressView();


    View getErrorView();


    DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler();


    void showRootView();

    void showLoadingView();

    void showErrorView();

}
