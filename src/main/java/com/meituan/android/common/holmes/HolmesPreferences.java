/*
 * Persists diagnosis state in one private SharedPreferences file. The file is looked up again on
 * every call through Holmes.getContext(), so the singleton holds no data of its own and starts
 * working as soon as Holmes.init stores a context, even if that happens later. Before then, every
 * setter does nothing and the boolean getter reports false. Writes use apply(), which updates the
 * in-memory preferences at once and writes to disk in the background.
 */
package com.meituan.android.common.holmes;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.holmes.db.DBConstant;

import java.util.HashSet;
import java.util.Set;

/**
 * What diagnosis keeps between starts (file DBConstant.HOLMES_SP_FILE_NAME): the build the method
 * blacklist belongs to, and the blacklist. Before Holmes.init nothing is kept (reads give null).
 */
public final class HolmesPreferences {

    private static final HolmesPreferences INSTANCE = new HolmesPreferences();

    private HolmesPreferences() {
    }

    public static HolmesPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is cached here, because the context may still be null on an earlier call.
     */
    private static SharedPreferences prefs() {
        Context context = Holmes.getContext();
        return context == null ? null : context.getSharedPreferences(DBConstant.HOLMES_SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getRobustApkHash() {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(DBConstant.HOLMES_KEY_APK_HASH, null);
    }

    public void setRobustApkHash(String hash) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(DBConstant.HOLMES_KEY_APK_HASH, hash).apply();
        }
    }

    public Set<String> getBlackList() {
        SharedPreferences sp = prefs();
        Set<String> saved = sp == null ? null : sp.getStringSet(DBConstant.HOLMES_KEY_BLACK_LIST, null);
        // Returns a copy because the set that getStringSet hands back must not be modified.
        // Callers may change the copy freely.
        return saved == null ? null : new HashSet<>(saved);
    }

    public void setBlackList(Set<String> methodNumbers) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // Stores a copy so that later changes to the caller's set cannot alter what was saved.
            // methodNumbers must not be null, since the HashSet copy constructor rejects null.
            sp.edit().putStringSet(DBConstant.HOLMES_KEY_BLACK_LIST, new HashSet<>(methodNumbers)).apply();
        }
    }

    /** Whether a task asked for a memory dump (the next dump is taken and reported). */
    public boolean getDumpMemoryEnable() {
        SharedPreferences sp = prefs();
        // Returns false both when the key was never written and when there is no context yet.
        return sp != null && sp.getBoolean(DBConstant.HOLMES_KEY_MEMORY_DUMP_ENABLE, false);
    }

    public void setDumpMemoryEnable(boolean enable) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putBoolean(DBConstant.HOLMES_KEY_MEMORY_DUMP_ENABLE, enable).apply();
        }
    }

    /** The id the memory dump is reported under. */
    public String getDumpMemoryId() {
        SharedPreferences sp = prefs();
        // Returns null until a task has stored an id.
        return sp == null ? null : sp.getString(DBConstant.HOLMES_KEY_MEMORY_DUMP_ID, null);
    }

    public void setDumpMemoryId(String id) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(DBConstant.HOLMES_KEY_MEMORY_DUMP_ID, id).apply();
        }
    }
}
