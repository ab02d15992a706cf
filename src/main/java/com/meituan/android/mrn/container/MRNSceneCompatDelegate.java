package com.meituan.android.mrn.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.monitor.MRNFsTimeLoggerImpl;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.router.MRNURL;

/**
 * The page logic an MRN container (fragment or activity) hands its scene to: the page address,
 * bundle, component and instance, its root view tag, its first-screen timing, and the key, back
 * and intent events meant for the page's JS. No JS engine runs here, so the page consumes none of
 * those events and the container handles them itself.
 */
public class MRNSceneCompatDelegate {

    private static final String TAG = "MRNSceneCompatDelegate";

    private final IMRNScene mrnScene;
    private MRNSceneEventCallback mrnSceneEventCallback;
    public MRNFsTimeLoggerImpl secondOpenRateLogger = new MRNFsTimeLoggerImpl();

    public MRNSceneCompatDelegate(IMRNScene mrnScene) {
        this.mrnScene = mrnScene;
    }

    /** Hears the scene's events: the React host is ready, before the page's component is started in it. */
    public interface MRNSceneEventCallback {
        void onReactInstanceManagerReady(ReactInstanceManager reactInstanceManager);
    }

    public void setMRNSceneEventCallback(MRNSceneEventCallback callback) {
        mrnSceneEventCallback = callback;
    }

    public MRNSceneEventCallback getMRNSceneEventCallback() {
        return mrnSceneEventCallback;
    }

    /** The initial properties the page's component starts with: the scene's launch options. */
    public Bundle getInitialProperties() {
        return mrnScene == null ? null : mrnScene.getLaunchOptions();
    }

    public IMRNScene getMRNScene() {
        return mrnScene;
    }

    /** The activity that shows the scene, or null while it is not attached. */
    public Activity getPlainActivity() {
        if (mrnScene instanceof Activity) {
            return (Activity) mrnScene;
        }
        return mrnScene instanceof Fragment ? ((Fragment) mrnScene).getActivity() : null;
    }

    public MRNURL getMRNURL() {
        return mrnScene instanceof MRNBaseFragment ? ((MRNBaseFragment) mrnScene).getMRNURL() : null;
    }

    public String getBundleName() {
        return mrnScene == null ? null : mrnScene.getJSBundleName();
    }

    public String getComponentName() {
        return mrnScene == null ? null : mrnScene.getMainComponentName();
    }

    public MRNInstance getMRNInstance() {
        return mrnScene instanceof MRNBaseFragment ? ((MRNBaseFragment) mrnScene).getMRNInstance() : null;
    }

    /** The tag of the scene's root view (0 before it is shown). */
    public int getRootTag() {
        ReactRootView rootView = mrnScene == null ? null : mrnScene.getReactRootView();
        return rootView == null ? 0 : rootView.getRootViewTag();
    }

    /** A key for the page's developer menu; not consumed without a JS engine. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** A new intent for the page's JS; not consumed without a JS engine. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /** The back key for the page's JS; not consumed without a JS engine. */
    public boolean onBackPressed() {
        return false;
    }

    /** Debugging the page's JS needs a JS engine; none runs here. */
    public void makeMRNInstanceDebuggable() {
        MRNLogan.i(TAG, "no JS engine to debug for " + getBundleName());
    }
}
