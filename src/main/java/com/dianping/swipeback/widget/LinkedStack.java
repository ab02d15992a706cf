package com.dianping.swipeback.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys in the order they were put, each with a value; before(key) gives the key put just before
 * it (for an activity, the one it was opened from).
 */
public class LinkedStack<K, V> {

    private final List<K> keys = new ArrayList<K>();
    private final Map<K, V> values = new HashMap<K, V>();

    public void put(K key, V value) {
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        values.put(key, value);
    }

    public V get(K key) {
        return values.get(key);
    }

    public V remove(K key) {
        keys.remove(key);
        return values.remove(key);
    }

    public int size() {
        return keys.size();
    }

    /** The key put just before key, or null when key is the first or is not here. */
    public K before(K key) {
        int index = keys.indexOf(key);
        return index > 0 ? keys.get(index - 1) : null;
    }
}
