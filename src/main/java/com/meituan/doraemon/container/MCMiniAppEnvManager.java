/*
 * Thread-safe singleton map from an owner object to its MiniAppEviroment. Storage is a
 * WeakHashMap, so an entry disappears once its key is no longer strongly reachable. Every method
 * is synchronized, and null keys or values are ignored or return null.
 */
package com.meituan.doraemon.container;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.MiniAppEviroment;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 保存小程序基础运行信息{@link MiniAppEviroment}
 */
public class MCMiniAppEnvManager {
    /**
     * WeakHashMap is not thread-safe by itself, so it is only accessed inside the synchronized
     * methods below.
     */
    private Map<Object, MiniAppEviroment> eviromentMap = new WeakHashMap<>();

    static {
        b.a("eaa2fe7b258ed4d3f76c81e7681b731e");
    }

    private static class SingletonInstance {
        private static final MCMiniAppEnvManager instance = new MCMiniAppEnvManager();
    }

    private MCMiniAppEnvManager() {

    }

    public static MCMiniAppEnvManager instance() {
        return SingletonInstance.instance;
    }

    public synchronized void put(Object key, MiniAppEviroment eviroment) {
        // Putting a null environment does nothing rather than clearing an earlier entry; use
        // remove for that.
        if (eviroment == null || key == null) {
            return;
        } else {
            eviromentMap.put(key, eviroment);
        }
    }

    public synchronized void remove(Object key) {
        if (key == null) {
            return;
        }
        eviromentMap.remove(key);
    }

    public synchronized MiniAppEviroment get(Object key) {
        if (key == null) {
            return null;
        }
        MiniAppEviroment eviroment = eviromentMap.get(key);
        return eviroment;
    }
}
