/*
 * Finds the IMRNScene for a React context, activity or root tag, and gets a scene's delegate or
 * host activity. Lookups use MRNEngineUtils to find the owning MRNInstance, then search that
 * instance's pages. MRNBaseActivity, MRNBaseFragment and Fragment are handled by direct calls;
 * other scene types are handled by reflectively calling getMRNDelegate or getActivity. No match
 * gives null.
 */
package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.paladin.b;

public class MRNSceneUtils {
    static {
        b.a("9f364ebfb19aca20347d403b5969fe7e");
    }

    public static IMRNScene getCurrentMRNScene(ReactContext reactContext) {
        if (reactContext == null) {
            return null;
        }

        return getMRNScene(reactContext, reactContext.getCurrentActivity());
    }

    /**
     * Fast path: an MRNBaseActivity whose own instance is bound to this context is the scene
     * itself. Otherwise the pages of the context's instance are scanned for one whose host
     * activity is the same object. With several fragment pages in one activity, the first in
     * getPages order wins.
     */
    public static IMRNScene getMRNScene(ReactContext reactContext, Activity activity) {
        if (activity instanceof MRNBaseActivity) {
            MRNBaseActivity mrnActivity = (MRNBaseActivity) activity;
            if (MRNEngineUtils.reactContextEquals(mrnActivity.getMRNInstance(), reactContext)) {
                return mrnActivity;
            }
        }

        MRNInstance instance = MRNEngineUtils.getMRNInstanceByReactContext(reactContext);
        if (instance == null) {
            return null;
        }
        for (IMRNScene page : instance.getPages()) {
            if (getActivity(page) == activity) {
                return page;
            }
        }
        return null;
    }

    /**
     * The two base classes are cast directly; any other scene needs a no-argument getMRNDelegate
     * found by reflection, and an Exception from that call yields null.
     */
    public static MRNSceneCompatDelegate getMRNSceneCompatDelegate(IMRNScene mrnScene) {
        if (mrnScene == null) {
            return null;
        }
        if (mrnScene instanceof MRNBaseActivity) {
            return ((MRNBaseActivity) mrnScene).getMRNDelegate();
        }
        if (mrnScene instanceof MRNBaseFragment) {
            return ((MRNBaseFragment) mrnScene).getMRNDelegate();
        }
        try {
            return (MRNSceneCompatDelegate) ReflectUtil.invokeMethod(mrnScene, "getMRNDelegate");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks each instance in turn and returns the first page with this root tag; an error during
     * the scan is printed and gives null.
     */
    public static IMRNScene getMRNSceneByRootTag(int rootTag) {
        try {
            for (MRNInstance mrnInstance : MRNInstanceManager.getInstance().getAllInstances()) {
                IMRNScene mrnScene = mrnInstance.findPageByRootTag(rootTag);
                if (mrnScene != null) {
                    return mrnScene;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An activity scene is its own host; a support Fragment returns its current activity, which is
     * null when it is detached; other types go through reflection.
     */
    public static Activity getActivity(IMRNScene mrnScene) {
        if (mrnScene == null) {
            return null;
        }
        if (mrnScene instanceof Activity) {
            return (Activity) mrnScene;
        }
        if (mrnScene instanceof Fragment) {
            return ((Fragment) mrnScene).getActivity();
        }
        try {
            return (Activity) ReflectUtil.invokeMethod(mrnScene, "getActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
