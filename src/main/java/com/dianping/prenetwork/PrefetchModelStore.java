/*
 * Holds every PrefetchModel in a single in-memory map keyed by prefetch key, shared by all
 * PrefetchManager calls through a lazily created singleton. Only putModel is synchronized, and
 * getAllModels exposes the live map. Any other access is safe across threads only when the caller
 * holds its own lock, as PrefetchManager's synchronized methods do.
 */
package com.dianping.prenetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PrefetchModelStore {

    private Map<String, PrefetchModel> models = new HashMap<String, PrefetchModel>();

    static {
        com.meituan.android.paladin.b.a("7a7ba841eecb2c6d8e6e0ec542480c61");
    }

    private PrefetchModelStore() {
    }

    public static PrefetchModelStore getInstance() {
        return SingletonHolder.instance;
    }

    public PrefetchModel getModel(String key) {
        return models.get(key);
    }

    /**
     * Replaces any model already stored under the same key.
     */
    public synchronized void putModel(String key, PrefetchModel model) {
        models.put(key, model);
    }

    /**
     * Returns the live map, not a copy, so callers' changes go straight into the store. Changing
     * it while iterating throws ConcurrentModificationException.
     */
    public Map<String, PrefetchModel> getAllModels() {
        return models;
    }

    /**
     * Builds a new set on each call that holds only models with a non-null result. Models without
     * a result are left out of the saved URL list.
     */
    public Set<String> getCompletedUrls() {
        Set<String> urls = new HashSet<>();
        for (PrefetchModel model : models.values()) {
            if (model.result != null) {
                urls.add(model.fullUrl);
            }
        }
        return urls;
    }


    public void removeModel(String key) {
        models.remove(key);
    }

    /**
     * A null or empty list gives an empty result. Several models can share one provide name, and
     * all of them are returned.
     */
    public List<PrefetchModel> getModelsByProvide(List<String> provides) {
        List<PrefetchModel> prefetchModels = new ArrayList<>();
        if (provides != null && provides.size() > 0) {
            for (PrefetchModel model : models.values()) {
                if (provides.contains(model.provide)) {
                    prefetchModels.add(model);
                }
            }
        }
        return prefetchModels;
    }

    public void removeExpired() {
        Iterator<Map.Entry<String, PrefetchModel>> iterator = models.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PrefetchModel> item = iterator.next();
            if (!item.getValue().isDataNoExpired()) {
                Logger.log("Model Remove:" + item.getValue().fullUrl);
                // Removing through the iterator avoids ConcurrentModificationException while the
                // loop walks the map.
                iterator.remove();
            }
        }
    }

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization
     * makes that creation happen only once, even across threads.
     */
    private static class SingletonHolder {
        private static final PrefetchModelStore instance;

        static {
            instance = new PrefetchModelStore();
        }
    }

}
