/*
 * Keeps a set of values for each short key, safe for concurrent callers through one private lock.
 * Writers change the shared map under the lock. Readers copy the sets under the lock, and
 * callbacks then run over those copies outside the lock, so a callback may call add or remove
 * without deadlock.
 */
package com.sankuai.xm.base.util;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ShortKeyedRegistry<T> {
    private final Object lock = new Object();
    /**
     * Guarded by lock. A key keeps its entry after its last value is removed, so getAll can report
     * keys that map to empty sets.
     */
    private HashMap<Short, HashSet<T>> sets = new HashMap();

    static {
        PaladinResources.register("1c9b83c8e4ca293207acd269747088ee");
    }

    public void add(short key, T value) {
        synchronized (this.lock) {
            // A duplicate value under the same key is absorbed by the HashSet.
            if (this.sets.containsKey(Short.valueOf(key))) {
                ((HashSet) this.sets.get(Short.valueOf(key))).add(value);
            } else {
                HashSet<T> newSet = new HashSet();
                newSet.add(value);
                this.sets.put(Short.valueOf(key), newSet);
            }
        }
    }

    public void remove(short key, T value) {
        synchronized (this.lock) {
            if (this.sets.containsKey(Short.valueOf(key))) {
                ((HashSet) this.sets.get(Short.valueOf(key))).remove(value);
            }
        }
    }

    // Returns a copy of the elements registered under the key.
    public Set<T> get(short key) {
        HashSet<T> value = new HashSet();
        synchronized (this.lock) {
            HashSet<T> set = (HashSet) this.sets.get(Short.valueOf(key));
            if (set != null) {
                value.addAll(set);
            }
        }
        return value;
    }

    public Map<Short, Set<T>> getAll() {
        HashMap<Short, Set<T>> map = new HashMap();
        synchronized (this.lock) {
            for (Entry<Short, HashSet<T>> entry : this.sets.entrySet()) {
                map.put(entry.getKey(), new HashSet<T>(entry.getValue()));
            }
        }
        return map;
    }

    public void forEachAll(ElementCallback<T> elementCallback) {
        // The key list comes from one snapshot, but each key's values are read again in forEachOf.
        // Changes made between the two reads, including by earlier callbacks, are seen.
        Map<Short, Set<T>> allSet = getAll();
        if (allSet != null && allSet.size() > 0 && elementCallback != null) {
            Iterator it = allSet.entrySet().iterator();
            while (it.hasNext()) {
                forEachOf(((Short) ((Entry) it.next()).getKey()).shortValue(), elementCallback);
            }
        }
    }

    public void forEachOf(short key, ElementCallback<T> elementCallback) {
        Set<T> elementSet = get(key);
        if (!CollectionUtils2.isEmpty(elementSet) && elementCallback != null) {
            for (T t : elementSet) {
                // Null elements are skipped, so a registered null never reaches the callback.
                if (t != null) {
                    elementCallback.accept(t);
                }
            }
        }
    }

    public interface ElementCallback<T> {
        void accept(T value);
    }
}
