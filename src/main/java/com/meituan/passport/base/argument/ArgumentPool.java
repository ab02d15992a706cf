/*
 * Keeps one ArgumentMap per path id in a lazily created global instance, and getOrCreate makes
 * maps on first access so every caller using the same id shares one map. Rename moves a map to a
 * new id, and remove drops it so the next getOrCreate for that id starts empty.
 */
package com.meituan.passport.base.argument;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class ArgumentPool {

    static {
        com.meituan.android.paladin.b.a("2449c7c9cc6d8bf63232407e6a93c116");
    }

    private static ArgumentPool instance;

    private Map<String, ArgumentMap> pools = new HashMap<>();

    public static ArgumentPool getInstance() {
        if (instance == null) {
            instance = new ArgumentPool();
        }
        return instance;
    }

    //全局单例
    private ArgumentPool(){
    }

    public ArgumentMap getOrCreate(@NonNull String pathId){
        ArgumentMap pool = pools.containsKey(pathId) ? pools.get(pathId) : null;
        if(pool == null){
            pool = new ArgumentMap();
            pools.put(pathId, pool);
        }
        return pool;
    }

    /**
     * If from has no map, an empty one is created and moved, so to always ends up with a map; any
     * map already under to is replaced.
     */
    public void rename(@NonNull String from, @NonNull String to){
        ArgumentMap fromPool = getOrCreate(from);
        remove(from);
        pools.put(to, fromPool);
    }

    public void remove(@NonNull String pathId){
        pools.remove(pathId);
    }
}
