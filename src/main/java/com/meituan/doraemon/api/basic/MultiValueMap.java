/*
 * Maps each key to a collection of values, with the backing map and the value collections supplied
 * by a Config. The backing map is created lazily on the first insert through createIfAbsent, so
 * every query first handles a null mMap and returns empty or null. On each insert,
 * Config.allowDuplicateValues decides whether an equal value is added again; by default it is not.
 * The factory methods choose weak keys or concurrent containers.
 */
package com.meituan.doraemon.api.basic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 支持一对多的键值对的容器<br/>
 * 类似{@link Map}一样的容器，不过value值是一个集合，因此可以添加多个value值。
 */
public class MultiValueMap<K, V> {

    /**
     * Null until the first put, putValues or putAll; clear empties it but does not set it back to
     * null.
     */
    protected Map<K, Collection<V>> mMap;
    /**
     * Consulted on every insert for duplicate handling and new collections, but only once for the
     * map itself.
     */
    protected final Config<K, V> mConfig;

    static {
        b.a("7a129227017dc9d123e3e88d0216aac6");
    }

    /**
     * 获取key值为弱引用的{@code MultiValueMap}
     */
    public static <K, V> MultiValueMap<K, V> createWeakHashMap() {
        return new MultiValueMap<K, V>(new Config<K, V>() {
            @Override
            public Map<K, Collection<V>> newMap() {
                // An entry disappears once its key is no longer strongly reachable elsewhere,
                // taking the whole value collection with it.
                return new WeakHashMap<K, Collection<V>>();
            }
        });
    }

    /**
     * value值为线程安全的容器<br/>
     * 由于key值所对应的value值为一个集合，因此这个多线程集合，不适用于需要同步collection的方法，例如{@code MultiValueMap.values()}
     */
    public static <K, V> MultiValueMap<K, V> createThreadSafeMultiValueMap() {
        return new MultiValueMap<K, V>(new Config<K, V>() {
            @Override
            public Map<K, Collection<V>> newMap() {
                // ConcurrentHashMap rejects null keys, so put with a null key throws here, while
                // the default HashMap accepts it.
                return new ConcurrentHashMap<K, Collection<V>>();
            }

            @Override
            public Collection<V> newCollection() {
                return new CopyOnWriteArrayList<V>();
            }
        });
    }

    /**
     * 使用默认设置初始化
     */
    public MultiValueMap() {
        this(new Config<K, V>());
    }

    /**
     * 自定义配置
     * @param config 具有自定义设置的配置对象
     */
    public MultiValueMap(Config<K, V> config) {
        // Fails at construction rather than at the first insert.
        if (config == null) throw new NullPointerException("MultiValueMap: The param config is null");
        mConfig = config;
    }

    /**
     * @see Map#size()
     */
    public int size() {
        return mMap == null ? 0 : mMap.size();
    }

    /**
     * @see Map#isEmpty()
     */
    public boolean isEmpty() {
        return mMap == null || mMap.isEmpty();
    }

    /**
     * @see Map#containsKey(Object)
     */
    public boolean containsKey(@Nullable K key) {
        return mMap != null && mMap.containsKey(key);
    }

    /**
     * 查询一个value值是否存在
     * @param value 看看value值是否存在
     * @return true 表示存在
     */
    public boolean containsValue(@Nullable V value) {
        // Scans every key's collection in turn; before the first insert values() is an empty list,
        // so the result is false.
        for (Collection<V> values : values()) {
            if (values.contains(value)) return true;
        }
        return false;
    }

    /**
     * @see Map#get(Object)
     */
    @Nullable
    public Collection<V> get(@Nullable K key) {
        return getValues(key);
    }

    protected Collection<V> getValues(@Nullable K key) {
        // A null key always reads as absent, even though a HashMap-backed instance may have stored
        // values under it through put.
        if (key == null) return null;
        return mMap == null ? null : mMap.get(key);
    }

    /**
     * 为key值添加一个value
     * @param key 关联这个id， 方便取出列表
     * @param value 添加的value
     * @return 返回添加的value
     */
    @Nullable
    public V put(@Nullable K key, @Nullable V value) {
        Collection<V> values = createIfAbsent(key);
        // With the default config, putting "a" twice under key 1 leaves [a]; with duplicates
        // allowed it leaves [a, a]. Either way the argument is returned, so the return value does
        // not say whether anything was added.
        if (mConfig.allowDuplicateValues()) {
            values.add(value);
        } else {
            if (!values.contains(value)) {
                values.add(value);
            }
        }
        return value;
    }

    /**
     * 如果原来没有key参数所对应的value值，就创建一个
     * @param key 关联id
     * @return 返回这个值
     */
    protected synchronized Collection<V> createIfAbsent(@Nullable K key) {
        // Synchronized so that two threads creating the same key's collection do not each install
        // one and lose the other's values. The adds made after it returns are not under this lock.
        if (mMap == null) mMap = mConfig.newMap();
        Collection<V> valuesCollection = mMap.get(key);
        if (valuesCollection == null) {
            valuesCollection = mConfig.newCollection();
            mMap.put(key, valuesCollection);
        }
        return valuesCollection;
    }

    /**
     * 批量往一个key所对应的value值里面添加多个value，不允许重复时已存在的value值不会再次添加
     * @param key 关联id
     * @param values 待添加的value值集合
     * @return 返回添加的value值集合
     */
    @Nullable
    public Collection<? extends V> putValues(@Nullable K key, @Nullable Collection<? extends V> values) {
        // A null argument adds nothing and creates no key; an empty collection still creates an
        // empty entry for the key.
        if (values == null) return null;

        Collection<V> valueCollection = createIfAbsent(key);
        if (mConfig.allowDuplicateValues()) {
            valueCollection.addAll(values);
        } else {
            // Also filters duplicates within the argument: adding [a, a] to an empty collection
            // gives [a].
            for (V v : values) {
                if (!valueCollection.contains(v)) {
                    valueCollection.add(v);
                }
            }
        }
        return values;
    }

    /**
     * 删除这个id所有的value值
     * @param key 关联id
     * @return 被移除的集合，很有可能为null
     */
    @Nullable
    public Collection<V> remove(@Nullable K key) {
        if (mMap == null) return null;
        return mMap.remove(key);
    }

    /**
     * 删除这个id其中一个value
     * @param key 关联id
     * @param value 被移除的value
     * @return 返回 被移除的value, 如果为null的话，则没有移除任何value值
     */
    @Nullable
    public V remove(@Nullable K key, V value) {
        Collection<V> values = getValues(key);
        if (values == null) {
            return null;
        }
        // Removes one matching occurrence. The key stays mapped even when its collection becomes
        // empty, so containsKey still reports true.
        boolean remove = values.remove(value);
        return remove ? value : null;
    }

    /**
     * 批量添加
     * @param map 新的集合， key值不可以重复
     */
    public void putAll(Map<? extends K, Collection<? extends V>> map) {
        // Each entry goes through putValues, so its values merge into any existing collection for
        // that key instead of replacing it.
        if (map == null) return;
        Set<? extends Map.Entry<? extends K, Collection<? extends V>>> entries = map.entrySet();
        for (Map.Entry<? extends K, Collection<? extends V>> entry : entries) {
            putValues(entry.getKey(), entry.getValue());
        }
    }

    /**
     * @see Map#clear()
     */
    public void clear() {
        if (mMap != null) mMap.clear();
    }

    /** @see Map#keySet() */
    @NonNull
    public Set<K> keySet() {
        Set<K> ks = mMap == null ? null : mMap.keySet();
        // Returns the backing map's live key view, so removals through it change this map; before
        // the first insert it is an empty immutable set.
        return ks == null ? Collections.<K>emptySet() : ks;
    }

    /** @see Map#values()  */
    @NonNull
    public Collection<Collection<V>> values() {
        Collection<Collection<V>> vs = mMap == null ? null : mMap.values();
        return vs == null ? Collections.<Collection<V>>emptyList() : vs;
    }

    /** @see Map#entrySet() */
    @NonNull
    public Set<Map.Entry<K, Collection<V>>> entrySet() {
        Set<Map.Entry<K, Collection<V>>> sets = mMap == null ? null : mMap.entrySet();
        return sets == null ? Collections.<Map.Entry<K, Collection<V>>>emptySet() : sets;
    }


    /**
     * 配置类
     */
    public static class Config<K, V> {
        /**
         * 是否支持重复的value
         * @return 返回是否允许重复添加相同value
         */
        public boolean allowDuplicateValues() {
            // Subclasses can override any of these three hooks, as the factory methods above do
            // with anonymous classes.
            return false;
        }

        /**
         * 创建新的Map 容器
         * @return 返回新的容器
         */
        public Map<K, Collection<V>> newMap() {
            return new HashMap<K, Collection<V>>();
        }

        /**
         * 创建新的值，默认是ArrayList
         * @return 返回新的值容器
         */
        public Collection<V> newCollection() {
            return new ArrayList<V>();
        }
    }
}
