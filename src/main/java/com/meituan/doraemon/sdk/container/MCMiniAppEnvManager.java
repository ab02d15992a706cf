/*
 * Synchronized singleton map from an arbitrary owner object to its mini-app environment. Keys are
 * held weakly, so an entry disappears once nothing else references its key. Every method locks the
 * instance because WeakHashMap itself is unsynchronized.
 */
package com.meituan.doraemon.sdk.container;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.MiniAppEviroment;

import java.util.Map;
import java.util.WeakHashMap;

public class MCMiniAppEnvManager {

    private Map<Object, MiniAppEviroment> eviromentMap = new WeakHashMap<>();

    static {
        PaladinResources.record("76243e4ac96679ecb2b4c995da2ede78");
    }

    private static class SingletonInstance {
        private static final MCMiniAppEnvManager instance = new MCMiniAppEnvManager();
    }

    private MCMiniAppEnvManager() {
    }

    public static MCMiniAppEnvManager instance() {
        return SingletonInstance.instance;
    }

    /**
     * A null key or value is silently ignored. A repeated key replaces the previous environment.
     */
    public synchronized void put(Object key, MiniAppEviroment value) {
        if (value == null || key == null) {
            return;
        }
        eviromentMap.put(key, value);
    }

    public synchronized void remove(Object key) {
        if (key == null) {
            return;
        }
        eviromentMap.remove(key);
    }

    /**
     * Returns null both for a null key and for a key that was never stored or has already been
     * collected.
     */
    public synchronized MiniAppEviroment get(Object key) {
        if (key == null) {
            return null;
        }
        return eviromentMap.get(key);
    }
}
