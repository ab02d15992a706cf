/*
 * Keeps a map in memory and writes its changes through to a CIP store as one JSON object under one
 * key, turning keys and values into text with the given converters. The constructor reads the
 * stored entries first, then lays the initial map over them and saves once. Put, remove, clear, an
 * entry's setValue and the iterator's remove each change memory and then rewrite the whole stored
 * object while holding the map's lock. Reads come from memory only.
 */
package com.meituan.android.mrn.utils.collection;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map kept in memory and written through to a CIP store: the whole map is saved as one JSON
 * object (keys and values as text, through the converters) under the given key, and read back
 * when the map is made. Entries of the map it starts from are added on top of the stored ones.
 */
public class LocalCacheMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> memory = new HashMap<>();
    private final CIPStorageCenter storage;
    private final String storeKey;
    private final IStringConverter<K> keyConverter;
    private final IStringConverter<V> valueConverter;

    public LocalCacheMap(Map<K, V> initial, Context context, CIPStorageCenter storage, String storeKey,
                         IStringConverter<K> keyConverter, IStringConverter<V> valueConverter) {
        this.storage = storage;
        this.storeKey = storeKey;
        this.keyConverter = keyConverter;
        this.valueConverter = valueConverter;
        // Stored entries are loaded first so that, where a key is in both, the value from the
        // initial map wins.
        load();
        if (initial != null && !initial.isEmpty()) {
            memory.putAll(initial);
            // Saving only when there are initial entries leaves the stored text untouched when the
            // map just reloads.
            save();
        }
    }

    private void load() {
        String text = storage.getString(storeKey, null);
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A value whose converter gives null is not kept in memory, so it is gone from the
                // store after the next save.
                V value = valueConverter.fromString(json.optString(key, null));
                if (value != null) {
                    memory.put(keyConverter.fromString(key), value);
                }
            }
        } catch (JSONException e) {
            // An unreadable store starts empty; the next write replaces it.
        }
    }

    /**
     * Every save rebuilds the object from the whole memory map, so a single change costs a write
     * of every entry.
     */
    private synchronized void save() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<K, V> entry : memory.entrySet()) {
                json.put(keyConverter.toString(entry.getKey()), valueConverter.toString(entry.getValue()));
            }
        } catch (JSONException e) {
            // A failed conversion skips the write, and the previously stored text stays as it was.
            return;
        }
        storage.putString(storeKey, json.toString());
    }

    @Override
    public synchronized V get(Object key) {
        return memory.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        V old = memory.put(key, value);
        save();
        return old;
    }

    @Override
    public synchronized V remove(Object key) {
        V old = memory.remove(key);
        save();
        return old;
    }

    @Override
    public synchronized void clear() {
        memory.clear();
        save();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                final Iterator<Entry<K, V>> it = memory.entrySet().iterator();
                return new Iterator<Entry<K, V>>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        final Entry<K, V> entry = it.next();
                        // The copy's setValue changes both the backing entry and this copy, so the
                        // entry the caller holds shows the new value before the store is
                        // rewritten.
                        return new SimpleEntry<K, V>(entry) {
                            @Override
                            public V setValue(V value) {
                                synchronized (LocalCacheMap.this) {
                                    V old = entry.setValue(value);
                                    super.setValue(value);
                                    save();
                                    return old;
                                }
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        synchronized (LocalCacheMap.this) {
                            // The HashMap iterator takes the entry out of memory; the save that
                            // follows writes the map without it.
                            it.remove();
                            save();
                        }
                    }
                };
            }

            @Override
            public int size() {
                return memory.size();
            }
        };
    }
}
