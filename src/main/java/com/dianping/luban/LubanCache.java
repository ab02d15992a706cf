/*
 * Declares a store of LubanModuleInfo keyed by module name, where lookups yield null for absent
 * names and getAll lists every stored entry.
 */
package com.dianping.luban;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

interface LubanCache {
    void put(@NonNull String moduleName, @NonNull LubanModuleInfo moduleInfo);

    @NonNull
    List<LubanModuleInfo> getAll();

    /**
     * 根据module名称取module
     * @param moduleName 给定的module名称
     * @return 如果存在则返回， 否则返回null
     */
    @Nullable
    LubanModuleInfo get(String moduleName);

    /**
     * 移除到moduleName对应的缓存
     * @param moduleName
     */
    void remove(String moduleName);

}
