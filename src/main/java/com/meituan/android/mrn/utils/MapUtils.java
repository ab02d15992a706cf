/*
 * Finds a map entry using a key comparison other than the map's own, by a linear scan of entrySet
 * with a caller-supplied equality function; getEntryWithIgnoreCaseKey uses it for case-insensitive
 * String keys.
 */
package com.meituan.android.mrn.utils;

import com.meituan.android.paladin.b;

import java.util.Map;

public final class MapUtils {
    static {
        b.a("c3204e1a924c7c915b0e3d5724eb83f8");
    }

    public interface ICustomEqualFunction<T> {
        boolean equals(T key1, T key2);
    }

    /**
     * With the lookup "content-type", a key "Content-Type" matches; null keys in the map never
     * match. If two keys differ only in case, the map's iteration order decides which entry is
     * returned.
     */
    public static <T> Map.Entry<String, T> getEntryWithIgnoreCaseKey(Map<String, T> map, String key) {

        return MapUtils.getEntry(map, key, new ICustomEqualFunction<String>() {

            @Override
            public boolean equals(String key1, String key2) {
                return key1 != null && key1.equalsIgnoreCase(key2);
            }
        });
    }

    /**
     * A null map or key gives null, and a null function falls back to key.equals on each entry
     * key. Every lookup is a linear scan, whatever the map type.
     */
    public static <K, V> Map.Entry<K, V> getEntry(Map<K, V> map, K key, ICustomEqualFunction<K> function) {
        if (map == null || key == null) {
            return null;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            K e = entry.getKey();

            if (function == null) {
                if (key.equals(e)) {
                    return entry;
                }
            } else if (function.equals(key, e)) {
                return entry;
            }

        }
        return null;
    }


}
