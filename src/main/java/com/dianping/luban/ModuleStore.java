/*
 * Reads check memory first, then parse the stored JSON and refill memory; the object handed back
 * is never the one kept in memory, so callers may change it freely. saveModule and removeModule
 * keep the name list in step with the stored entries.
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
import com.meituan.android.paladin.PaladinResources;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * module数据的本地存储：内存中使用LruCache缓存，持久化存储中按模块名保存json，
 * 并在"luban_modules2"下保存所有模块名的列表。
 */
class ModuleStore {

    private EncryptedPrefs storage;

    /**
     * Counts entries, not bytes, since sizeOf is not overridden: the eleventh distinct module
     * evicts the least recently used one.
     */
    private LruCache<String, LubanModuleInfo> memoryCache = new LruCache<>(10);

    static {
        PaladinResources.record("02164a013a37d9d71b8695d89c1f59f4");
    }

    public ModuleStore(Context context) {
        // One store per app package, named with a __luban3 suffix.
        storage = EncryptedPrefs.getInstance(context, context.getPackageName() + "__luban3");
    }

    public void saveModule(@NonNull String moduleName, @NonNull LubanModuleInfo module) {
        Gson gson = new Gson();
        String json = gson.toJson(module);
        // The index is touched only when this name has no stored entry yet and is missing from the
        // list, so repeat saves cost a single write.
        if (!storage.contains(moduleName)) {
            List<String> modules = loadModuleNames();
            if (modules != null && !modules.contains(moduleName)) {
                modules.add(moduleName);
                storage.put("luban_modules2", gson.toJson(modules));
            }
        }

        // Caching a copy keeps later changes to the caller's object out of memory; the JSON was
        // already taken above.
        memoryCache.put(moduleName, module.deepCopy());

        storage.put(moduleName, json);
    }

    private List<String> loadModuleNames() {
        try {
            Gson gson = new Gson();
            String json = storage.getString("luban_modules2", "[]");
            Type type = new TypeToken<List<String>>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.d("luban", "本地数据有误，无法解析json" + storage.getString("luban_modules2", "[]"));
            // Unparseable index JSON is overwritten with an empty list and an empty list is
            // returned.
            storage.put("luban_modules2", "[]");
            return new ArrayList<>();
        }
    }

    private LubanModuleInfo getCachedModule(@NonNull String moduleName) {
        // Guards null despite the annotation, because LruCache rejects null keys.
        if (moduleName == null) {
            return null;
        }
        LubanModuleInfo cachedModule = memoryCache.get(moduleName);
        if (cachedModule != null) {
            return cachedModule.deepCopy();
        }

        return null;
    }

    @Nullable
    public LubanModuleInfo getModule(@NonNull String moduleName) {
        LubanModuleInfo module = getCachedModule(moduleName);

        if (module == null) {
            String json = storage.getString(moduleName, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = new Gson();
                    module = gson.fromJson(json, LubanModuleInfo.class);
                    if (module != null) {
                        memoryCache.put(moduleName, module.deepCopy());
                    }
                } catch (Throwable fatal) {
                    // A stored value that fails to parse is removed from index, storage and
                    // memory, and null is returned.
                    removeModule(moduleName);
                    fatal.printStackTrace();
                }
            }
        }

        return module;
    }

    public void removeModule(String moduleName) {
        List<String> modules = loadModuleNames();
        if (modules != null && modules.contains(moduleName)) {
            modules.remove(moduleName);
            Gson gson = new Gson();
            storage.put("luban_modules2", gson.toJson(modules));
        }
        storage.remove(moduleName);
        memoryCache.remove(moduleName);
    }

    public @NonNull
    List<LubanModuleInfo> getAllModules() {
        // Order follows the index, which is first-save order; names whose entry is missing or
        // unreadable are skipped.
        List<String> moduleNames = loadModuleNames();
        List<LubanModuleInfo> modules = new ArrayList<>();
        if (moduleNames != null) {
            for (String moduleName : moduleNames) {
                LubanModuleInfo module = getModule(moduleName);
                if (module != null) {
                    modules.add(module);
                }
            }
        }
        return modules;
    }
}
