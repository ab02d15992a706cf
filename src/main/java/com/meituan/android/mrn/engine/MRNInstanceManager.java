package com.meituan.android.mrn.engine;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands out one MRNInstance per bundle name; an instance in ERROR is replaced by a new one. */
public class MRNInstanceManager {
    private static volatile MRNInstanceManager sInstance;
    private final Map<String, MRNInstance> instances = new HashMap<>();

    private MRNInstanceManager() {
    }

    public static MRNInstanceManager createInstance(Context context) {
        if (sInstance == null) {
            synchronized (MRNInstanceManager.class) {
                if (sInstance == null) {
                    MRNBundleManager.createInstance(context);
                    sInstance = new MRNInstanceManager();
                }
            }
        }
        return sInstance;
    }

    /** The manager made by createInstance, or null before that. */
    public static MRNInstanceManager getInstance() {
        return sInstance;
    }

    public synchronized MRNInstance getInstanceById(String id) {
        for (MRNInstance instance : instances.values()) {
            if (TextUtils.equals(id, instance.getId())) {
                return instance;
            }
        }
        return null;
    }

    public synchronized List<MRNInstance> getAllInstances() {
        return new ArrayList<>(instances.values());
    }

    /** The instance a page took last (the one in front), or null when no page took one. */
    public synchronized MRNInstance getCurrentInstance() {
        MRNInstance current = null;
        for (MRNInstance instance : instances.values()) {
            if (instance.lastestUsedTime > 0 && (current == null || instance.lastestUsedTime > current.lastestUsedTime)) {
                current = instance;
            }
        }
        return current;
    }

    /** The instance of the named bundle (its newest installed version), or null for no name. */
    public synchronized MRNInstance getMRNInstance(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        MRNInstance instance = instances.get(bundleName);
        if (instance == null || instance.getState() == MRNInstanceState.ERROR) {
            MRNBundleManager bundles = MRNBundleManager.sharedInstance();
            // made in the pool, where the engine's tools (revoke, JS error reports) look for it
            instance = MRNInstancePool.getPool().createInstance();
            instance.currentBundleName = bundleName;
            instance.bundle = bundles == null ? null : bundles.getBundle(bundleName);
            instances.put(bundleName, instance);
        }
        return instance;
    }

    /** Sends the event to the JS of the context's instance; false when no JS runs there. */
    public static boolean emitDeviceEventMessage(ReactContext reactContext, String event, WritableMap params) {
        if (reactContext == null || TextUtils.isEmpty(event) || !reactContext.hasActiveCatalystInstance()) {
            return false;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, params);
        return true;
    }

    /** The stand-in instance runs no JS, so nothing receives the event: false. */
    public static boolean emitDeviceEventMessage(MRNInstance instance, String event, WritableMap params) {
        return false;
    }
}
