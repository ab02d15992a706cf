/*
 * Lets JavaScript inspect and control the React Native engine instances this app keeps alive. It
 * can list every instance known to MRNInstanceManager, describe one by id, destroy one or every
 * pooled instance, read or set the recycle timeout, and switch a page's engine into debug mode.
 * Listing and lookup by id share convertEngineInfoToWritableMap, which builds the same per-engine
 * map for both. Every method answers through its Promise, and a thrown exception becomes a
 * rejection rather than escaping to the bridge.
 */
package com.meituan.android.mrn.debug.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.debug.BundleDebugServerHostManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.engine.MRNInstanceState;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.paladin.PaladinResources;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public class MRNEngineModule extends ReactContextBaseJavaModule {
    static {
        PaladinResources.register("657b1d4cdb19e67d13c1a14614b85ddc");
    }

    /**
     * The name JavaScript uses to reach this module; getName returns it, so changing it changes
     * the key the JS side must look up.
     */
    public static final String MODULE_NAME = "MRNEngineModule";

    public MRNEngineModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Resolves an array holding one map per instance, skipping null entries, so an empty
     * collection gives an empty array rather than a rejection. An exception while converting any
     * one instance rejects the whole call, so one failing instance hides all the others.
     */
    @ReactMethod
    public void getRunningEngines(Promise promise) {
        try {
            Collection<MRNInstance> instanceCollection = MRNInstanceManager.getInstance().getAllInstances();
            WritableArray ret = Arguments.createArray();
            WritableMap instanceMap;
            for (MRNInstance instance : instanceCollection) {
                if (instance == null) {
                    continue;
                }
                instanceMap = convertEngineInfoToWritableMap(instance);
                ret.pushMap(instanceMap);
            }
            promise.resolve(ret);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * A missing id rejects with MISSING. An instance in the USED state is destructed only when
     * force is true; otherwise the call rejects with WRONG_OPERATION. Every other state is
     * destructed, and the promise resolves true once destruct returns.
     */
    @ReactMethod
    public void destroyEngineById(String id, boolean force, Promise promise) {
        try {
            MRNInstance instance = MRNInstanceManager.getInstance().getInstanceById(id);
            if (instance == null) {
                promise.reject("MISSING", "未找到指定 id 的引擎");
                return;
            }
            if (instance.instanceState == MRNInstanceState.USED && !force) {
                promise.reject("WRONG_OPERATION", "引擎正在使用，不可销毁");
                return;
            }
            instance.destruct();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Only instances queued in MRNInstancePool are destructed here, not every instance
     * MRNInstanceManager knows about. A null or empty queue resolves true at once without touching
     * anything.
     */
    @ReactMethod
    public void destroyAllInstance(Promise promise) {
        try {
            Queue<MRNInstance> instances = MRNInstancePool.getPool().getQueue();
            if (instances == null || instances.size() == 0) {
                promise.resolve(true);
                return;
            }
            for (MRNInstance instance : instances) {
                if (instance == null) {
                    continue;
                }
                instance.destruct();
            }
            // Emptying the queue after the loop keeps the pool from handing out instances that
            // were just destructed.
            MRNInstancePool.getPool().getQueue().clear();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null only for a null instance, and both callers pass a non-null one. The bundle
     * entry always carries a name key: if the converted bundle map lacks one or holds null,
     * currentBundleName is used.
     */
    private WritableMap convertEngineInfoToWritableMap(MRNInstance instance) {
        if (instance == null) {
            return null;
        }
        WritableMap ret = Arguments.createMap();
        ret.putString("id", instance.getId());
        WritableMap bundleMap = MRNBundleManagerModule.convertBundleToWritableMap(instance.bundle);
        if (bundleMap == null) {
            bundleMap = Arguments.createMap();
        }
        if (!bundleMap.hasKey("name") || bundleMap.getString("name") == null) {
            bundleMap.putString("name", instance.currentBundleName);
        }
        ret.putMap("bundle", bundleMap);
        // An instance with no base bundle reports an empty string here instead of null.
        ret.putString("mrn_base_version", instance.baseBundle == null ? "" : instance.baseBundle.version);
        ret.putString("currentBundleName", instance.currentBundleName);
        ret.putString("currentModuleName", instance.currentModuleName);
        ret.putString("latestUsedTime", String.valueOf(instance.lastestUsedTime));
        ret.putBoolean("useFakeApp", instance.useFakeApp);

        ret.putString("fetchBridgeType", getBridgeType(instance));

        ret.putString("startInitTime", String.valueOf(instance.startInitTime));
        // This dereferences instanceState, so a null state throws and the calling method rejects.
        ret.putString("status", instance.instanceState.name());
        ret.putInt("referenceCount", instance.getReferenceCount());
        ret.putInt("retryCount", instance.retryCount);
        ret.putBoolean("isDevSupportEnabled", instance.isDevSupportEnabled());


        // Native module and loaded bundle lists exist only once a React context is running.
        // Failures in this block are printed and swallowed, so the fields set above are still
        // returned.
        if (instance.getReactInstanceManager() != null && instance.getReactInstanceManager().getCurrentReactContext() != null) {
            try {
                // The cast needs the concrete CatalystInstanceImpl; any other implementation
                // throws ClassCastException, which the catch below absorbs.
                CatalystInstanceImpl catalystInstance = (CatalystInstanceImpl) instance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
                Collection<NativeModule> modules = catalystInstance.getNativeModules();
                WritableArray loadedModule = Arguments.createArray();
                for (NativeModule nativeModule : modules) {
                    loadedModule.pushString(nativeModule.getName());
                }
                ret.putArray("nativeModules", loadedModule);

                // The loaded bundle list is a private field of the catalyst instance, read via reflection
                Field mJSBundleLoaded = catalystInstance.getClass().getDeclaredField("mJSBundleHasLoaded");
                mJSBundleLoaded.setAccessible(true);
                // Each loader is reported through its toString output. The loadedBundles key is
                // left out entirely when the list is null or empty.
                List<JSBundleLoader> loadedBundle = (List<JSBundleLoader>) mJSBundleLoaded.get(catalystInstance);
                if (loadedBundle != null && loadedBundle.size() > 0) {
                    WritableArray bundleArray = Arguments.createArray();
                    for (JSBundleLoader loader : loadedBundle) {
                        bundleArray.pushString(String.valueOf(loader));
                    }
                    ret.putArray("loadedBundles", bundleArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Codes 0 through 4 map to fixed display labels. Any other code returns the debug label when
     * dev support is enabled, and otherwise the fallback label.
     */
    private String getBridgeType(MRNInstance instance) {
        switch (instance.fetch_bridge_type) {
            case 0:
                return "预初始化引擎";
            case 1:
                return "新引擎";
            case 2:
                return "复用引擎";
            case 3:
                return "业务预加载引擎";
            case 4:
                return "深度预加载引擎";
            default:
                if (instance.isDevSupportEnabled()) {
                    return "Debug引擎";
                }
                return "其他";
        }
    }

    /**
     * Resolves the same map that one entry of getRunningEngines would hold; an unknown id rejects
     * with NOT_FOUND.
     */
    @ReactMethod
    public void getEngineInfoById(String id, Promise promise) {
        try {
            MRNInstance instance = MRNInstanceManager.getInstance().getInstanceById(id);
            if (instance == null) {
                promise.reject("NOT_FOUND", "引擎没有运行");
                return;
            }
            WritableMap ret = convertEngineInfoToWritableMap(instance);
            promise.resolve(ret);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * The timeout goes to a static setter on MRNInstance, not to any one engine, and no range
     * check happens here. Throwable is caught, so errors reject the promise too.
     */
    @ReactMethod
    public void setRecycleTimeOut(int timeout, Promise promise) {
        try {
            MRNInstance.setRecycleTimeOut(timeout);
            promise.resolve(true);
        } catch (Throwable e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getRecycleTimeOut(Promise promise) {
        try {
            promise.resolve(MRNInstance.getRecycleTimeOut());
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order: empty host, unknown engine id, then unknown page; each rejects with
     * NOT_FOUND. pageRootTag arrives as a string, and a non-numeric value makes Integer.parseInt
     * throw, which the outer catch turns into a rejection.
     */
    @ReactMethod
    public void makeEngineDebuggable(String id, String pageRootTag, String debugServerHost, Promise promise) {
        try {
            if (TextUtils.isEmpty(debugServerHost)) {
                promise.reject("NOT_FOUND", "debugServerHost 为空");
                return;
            }
            MRNInstance instance = MRNInstanceManager.getInstance().getInstanceById(id);
            if (instance == null) {
                promise.reject("NOT_FOUND", "引擎没有运行");
                return;
            }
            final IMRNScene page = instance.findPageByRootTag(Integer.parseInt(pageRootTag));
            if (page == null) {
                promise.reject("NOT_FOUND", "指定的页面不存在");
                return;
            }
            // The host is stored right away, before the UI-thread work is scheduled, and it is not
            // reverted if that later work fails.
            BundleDebugServerHostManager.INSTANCE.setDefaultDebugHost(debugServerHost);
            // The switch runs on the UI thread, and the promise settles there after this method
            // has already returned; failures at that point are rejected from inside the Runnable.
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MRNSceneUtils.getMRNSceneCompatDelegate(page).makeMRNInstanceDebuggable();
                        promise.resolve(true);
                    } catch (Throwable e) {
                        promise.reject(e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }

    }
}
