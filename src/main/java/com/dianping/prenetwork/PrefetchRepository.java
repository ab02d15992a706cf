/*
 * Process-wide registry of PrefetchModel entries keyed by a path or URL string, held in one
 * singleton. Callers store and look up models, collect URLs whose result is set, find models whose
 * provide value matches a consumer list, and purge expired models. Every method works on the one
 * shared map, which setPrefetchMap can swap out.
 */
package com.dianping.prenetwork;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PrefetchRepository {
    static {
        b.a("ed30f039e608df7619cb68953a348a26");
    }

    private PrefetchRepository() {
    }

    /**
     * The JVM initializes INSTANCE once, on first use of getInstance.
     */
    private static class InstanceHolder {
        private final static PrefetchRepository INSTANCE = new PrefetchRepository();
    }

    public static PrefetchRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public PrefetchModel getPrefetchModel(String fullPath) {
        return prefetchMap.get(fullPath);
    }

    public synchronized void setPrefetchModel(String fullPath, PrefetchModel prefetchModel) {
        prefetchMap.put(fullPath, prefetchModel);
    }

    private Map<String, PrefetchModel> prefetchMap = new HashMap<>();

    public Map<String, PrefetchModel> getPrefetchMap() {
        return prefetchMap;
    }

    public void setPrefetchMap(Map<String, PrefetchModel> prefetchMap) {
        // Later calls act on the passed map object itself.
        this.prefetchMap = prefetchMap;
    }

    /**
     * Models with a null result are skipped, and duplicate URLs collapse in the set.
     */
    public Set<String> getValidUrlSet() {
        Set<String> validUrlSet = new HashSet<>();
        for(PrefetchModel model : prefetchMap.values()) {
            if (model.result != null) {
                validUrlSet.add(model.fullUrl);
            }
        }
        return validUrlSet;
    }

    public void remove(String fullUrl) {
        prefetchMap.remove(fullUrl);
    }

    /**
     * Null or empty input yields an empty list; otherwise consumeList ["a"] picks every model
     * whose provide equals "a".
     */
    public List<PrefetchModel> getDependentModel(List<String> consumeList) {
        List<PrefetchModel> res = new ArrayList<>();
        if(consumeList != null && consumeList.size() > 0) {
            for(PrefetchModel model : prefetchMap.values()) {
                if(consumeList.contains(model.provide)) {
                    res.add(model);
                }
            }
        }
        return res;
    }

    /**
     * Removing through the iterator lets entries go mid-loop without
     * ConcurrentModificationException.
     */
    public void clearInvalidModel() {
        for (Iterator<Map.Entry<String,PrefetchModel>> iterator = prefetchMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = iterator.next();
            if (!((PrefetchModel)entry.getValue()).isDataNoExpired()) {
                PrefetchLog.i("Model Remove:" + ((PrefetchModel) entry.getValue()).fullUrl);
                iterator.remove();
            }
        }
    }
}
