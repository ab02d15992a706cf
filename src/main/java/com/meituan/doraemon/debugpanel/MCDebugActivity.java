/*
 * Hosts a mini-app page and answers every IMRNScene query by forwarding it to the fragment held by
 * the inherited pageDelegate. The fragment is checked afresh on each call. While it is missing or
 * does not implement IMRNScene, getters return null, false or 0L, and the show methods do nothing.
 * For example, before such a fragment is attached, renderApplicationImmediately returns false.
 */
package com.meituan.doraemon.debugpanel;

import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.doraemon.sdk.process.MCMiniAppBaseUI;

import java.util.List;

public class MCDebugActivity extends MCMiniAppBaseUI implements IMRNScene{
    static {
        com.meituan.android.paladin.PaladinResources.register("b8b4f8ac88dcb63756e1b0a83757dd83");
    }
    @Override
    protected Class getMiniService() {
        return null;
    }
    @Override
    public ReactRootView getReactRootView() {
        // Every forwarding method repeats the instanceof check, because the delegate's fragment
        // can change or be absent between calls.
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getReactRootView() : null;
    }
    @Override
    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getDefaultHardwareBackBtnHandler() : null;
    }

    @Override
    public boolean renderApplicationImmediately() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).renderApplicationImmediately() : false;
    }
    @Override
    public String getJSBundleName() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getJSBundleName() : null;
    }

    @Override
    public String getMainComponentName() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getMainComponentName() : null;
    }

    @Override
    public Bundle getLaunchOptions() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getLaunchOptions() : null;
    }

    @Override
    public boolean unmountReactApplicationWhenHidden() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).unmountReactApplicationWhenHidden() : false;
    }

    @Override
    public long unmountReactApplicationDelayMillisWhenHidden() {
        // Zero is the fallback delay when no scene fragment is present.
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).unmountReactApplicationDelayMillisWhenHidden() : 0L;
    }

    @Override
    public void showLoadingView() {
        // With no scene fragment, the request is ignored rather than handled by the activity
        // itself.
        if (pageDelegate.getFragment() instanceof IMRNScene) {
            ((IMRNScene)pageDelegate.getFragment()).showLoadingView();
        }
    }

    @Override
    public void showErrorView() {
        if (pageDelegate.getFragment() instanceof IMRNScene) {
            ((IMRNScene)pageDelegate.getFragment()).showErrorView();
        }
    }

    @Override
    public void showRootView() {
        if (pageDelegate.getFragment() instanceof IMRNScene) {
            ((IMRNScene)pageDelegate.getFragment()).showRootView();
        }
    }

    @Override
    public List<ReactPackage> getRegistPackages() {
        // Null here means no extra React packages rather than an empty list.
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getRegistPackages() : null;
    }

    @Override
    public View getProgressView() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getProgressView() : null;
    }

    @Override
    public View getErrorView() {
        return pageDelegate.getFragment() instanceof IMRNScene ? ((IMRNScene)pageDelegate.getFragment()).getErrorView() : null;
    }
}
