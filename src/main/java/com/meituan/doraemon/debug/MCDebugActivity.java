/*
 * MCMiniAppBaseUI that also implements IMRNScene with every scene method stubbed. Each one returns
 * null, false or 0 or has an empty body, including getMiniService. startDebugActivity does
 * nothing, so a debug request made inside this activity opens nothing further.
 */
package com.meituan.doraemon.debug;

import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.facebook.react.i;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.process.MCMiniAppBaseUI;

import java.util.List;

public class MCDebugActivity extends MCMiniAppBaseUI implements IMRNScene {
    static {
        b.a("974bc911fcef50a4b7b597d1713d44f1");
    }

    @Override
    protected Class getMiniService() {
        return null;
    }

    @Override
    public void startDebugActivity(String miniAppId) {

    }

    @Override
    public String getMainComponentName() {
        return null;
    }

    @Override
    public View getProgressView() {
        return null;
    }

    @Override
    public View getErrorView() {
        return null;
    }

    @Override
    public Bundle getLaunchOptions() {
        return null;
    }

    @Override
    public String getJSBundleName() {
        return null;
    }

    @Override
    public ReactRootView getReactRootView() {
        return null;
    }

    @Override
    public List<i> getRegistPackages() {
        return null;
    }

    /**
     * The scene's root, loading and error view switches are all empty.
     */
    @Override
    public void showRootView() {

    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void showErrorView() {

    }

    @Override
    public boolean unmountReactApplicationWhenHidden() {
        return false;
    }

    @Override
    public boolean renderApplicationImmediately() {
        return false;
    }

    @Override
    public long unmountReactApplicationDelayMillisWhenHidden() {
        return 0;
    }

    @Override
    public com.facebook.react.modules.core.b getDefaultHardwareBackBtnHandler() {
        return null;
    }
}
