/*
 * Two-way map: a forward HashMap answers the usual Map calls, while an inverse HashMap maps each
 * value back to its key for getKey. put, remove, putAll and clear keep both maps in step, so
 * through them a value belongs to at most one key. The key, value and entry views come straight
 * from the forward map.
 */
package com.dianping.picassocontroller.vc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BiMap<K, V> implements Map<K, V> {
    static {
        com.meituan.android.paladin.b.a("ecc37b08bb22272ff7af95157409d6e6");
    }

    private HashMap<K, V> forward = new HashMap<K, V>();
    private HashMap<V, K> inverse = new HashMap<V, K>();


    @Override
    public int size() {
        return forward.size();
    }

    @Override
    public boolean isEmpty() {
        return forward.isEmpty();
    }

    @Override
    public boolean containsKey(Object obj) {
        return forward.containsKey(obj);
    }

    @Override
    public boolean containsValue(Object obj) {
        return forward.containsValue(obj);
    }

    @Override
    public V get(Object key) {
        return forward.get(key);
    }

    @Override
    public V put(K key, V value) {
        // Taking over a value: if it already belonged to another key, that key's forward entry is
        // dropped, so put(b, 1) after put(a, 1) leaves only b -> 1.
        K origKey = inverse.remove(value);
        if (origKey != null && !origKey.equals(key)) {
            forward.remove(origKey);
        }
        // Drop the reverse entry of the value this key held before
        V origValue = forward.get(key);
        if (origValue != null) {
            inverse.remove(origValue);
        }
        inverse.put(value, key);
        return forward.put(key, value);
    }

    public K getKey(V value) {
        return inverse.get(value);
    }

    @Override
    public V remove(Object key) {
        V value = forward.remove(key);
        // Keeps the inverse side in step; a missing key yields null here, and that null is what
        // gets removed.
        inverse.remove(value);
        return value;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        if (map == null) {
            return;
        }

        for (K key : map.keySet()) {
            put(key, map.get(key));
        }
    }

    @Override
    public void clear() {
        forward.clear();
        inverse.clear();
    }

    @Override
    public Set<K> keySet() {
        return forward.keySet();
    }

    @Override
    public Collection<V> values() {
        return forward.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return forward.entrySet();
    }
}
