/*
 * Stores LubanModuleInfo per module name in two layers: a ten-entry LruCache in memory and a
 * SecurePreferences file that holds each module as Gson JSON under its name. A JSON list of names
 * under MODULE_NAMES_KEY is the index that getAll walks and that put and remove keep in step.
 * Objects are deep-copied on the way into and out of memory, so callers cannot change the cached
 * state.
 */
package com.dianping.luban;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

class LubanCacheImpl implements LubanCache {
    private static final String MODULE_NAMES_KEY = "luban_modules2";
    private SecurePreferences sp;
    private LruCache<String, LubanModuleInfo> memoryCache = new LruCache<>(10);

    static {
        b.a("02164a013a37d9d71b8695d89c1f59f4");
    }

    public LubanCacheImpl(Context context) {
        sp = SecurePreferences.getInstance(context, context.getPackageName() + "__luban3");
    }

    @Override
    public void put(@NonNull String moduleName, @NonNull LubanModuleInfo moduleInfo) {
        Gson gson = new Gson();
        String moduleInfoJson = gson.toJson(moduleInfo);
        // The index is updated only when no value is stored under moduleName yet, so this check
        // has to run before the write below.
        if (!sp.containsKey(moduleName)) {
            List<String> moduleNames = moduleNames();
            // Gson yields null when the stored index is the JSON literal null, hence the check.
            if (moduleNames != null && !moduleNames.contains(moduleName)) {
                moduleNames.add(moduleName);
                sp.putString(MODULE_NAMES_KEY, gson.toJson(moduleNames));
            }
        }
        memoryCache.put(moduleName, moduleInfo.deepCopy());
        sp.putString(moduleName, moduleInfoJson);
    }

    /**
     * On a parse failure the stored index is reset to an empty list; the values stay in
     * preferences but drop out of getAll.
     */
    private List<String> moduleNames() {
        List<String> moduleNames = null;
        try {
            String modulesNameStr = sp.getString(MODULE_NAMES_KEY, "[]");
            Gson gson = new Gson();
            moduleNames = gson.fromJson(modulesNameStr, new TypeToken<List<String>>() {
            }.getType());
        }catch (Exception e){
            // 解析失败时重置为空列表
            Log.d("luban","本地数据有误，无法解析json"+sp.getString(MODULE_NAMES_KEY, "[]"));
            sp.putString(MODULE_NAMES_KEY,"[]");
            moduleNames = new ArrayList<>();
        }
        return moduleNames;
    }

    private LubanModuleInfo getFromMemoryCache(@NonNull String moduleName) {
        if (moduleName == null) {
            return null;
        }
        LubanModuleInfo moduleInfo = memoryCache.get(moduleName);
        if (moduleInfo != null) {
            return moduleInfo.deepCopy();
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public LubanModuleInfo get(@NonNull String moduleName) {
        LubanModuleInfo moduleInfo = getFromMemoryCache(moduleName);
        if (moduleInfo == null) {
            // On a memory miss, the JSON is read from preferences and, if it parses, a copy
            // refills the memory layer.
            String moduleInfoJSONStr = sp.getString(moduleName, null);
            if (!TextUtils.isEmpty(moduleInfoJSONStr)) {
                try {
                    moduleInfo = new Gson().fromJson(moduleInfoJSONStr, LubanModuleInfo.class);
                    if (moduleInfo != null) {
                        memoryCache.put(moduleName, moduleInfo.deepCopy());
                    }
                } catch (Throwable e) {
                    // Unparseable data is dropped from the index, from preferences and from
                    // memory, and null is returned because moduleInfo was never assigned.
                    remove(moduleName);
                    e.printStackTrace();
                }
            }
        }
        return moduleInfo;
    }

    @Override
    public void remove(String moduleName) {
        List<String> moduleNames = moduleNames();
        if (moduleNames != null && moduleNames.contains(moduleName)) {
            moduleNames.remove(moduleName);
            Gson gson = new Gson();
            sp.putString(MODULE_NAMES_KEY, gson.toJson(moduleNames));
        }
        // The value and the memory entry are removed even when the name is not in the index.
        sp.removeValue(moduleName);
        memoryCache.remove(moduleName);
    }

    @Override
    @NonNull
    public List<LubanModuleInfo> getAll() {
        List<String> moduleNames = moduleNames();
        List<LubanModuleInfo> results = new ArrayList<>();
        if (moduleNames != null) {
            for (String moduleName : moduleNames) {
                // get also removes corrupt entries, so listing can shrink the index, and names
                // with no value are skipped.
                LubanModuleInfo moduleInfo = get(moduleName);
                if (moduleInfo != null) {
                    results.add(moduleInfo);
                }
            }
        }
        return results;
    }
}
