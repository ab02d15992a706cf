/*
 * A process-wide wrapper that implements SharedPreferences by delegating to one Android
 * preferences file for each signed-in user and app. getInstance creates the shared object lazily,
 * and init must run before reads or writes reach a file. Until init runs, every getter returns a
 * fixed fallback (null, -1 or false) instead of the caller's default, and edit and the put helpers
 * return null. releaseInstance drops the shared object, so the next getInstance builds a fresh one
 * that needs init again.
 */
package com.sankuai.xm.im;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;
import java.util.Set;

public class IMSharedPreference implements SharedPreferences
{
    private static IMSharedPreference instance = null;
    private SharedPreferences prefs;

    public IMSharedPreference()
    {

    }

    /**
     * Throws only when uid and appId are both zero; a later call with other ids switches every
     * following read and write to that pair's file.
     */
    public void init(Context context, long uid, short appId)
    {
        if (uid == 0 && appId == 0) throw new RuntimeException("IMSharedPreference instance init failed!");
        // For uid 123 and appId 5 the file name is "123_5_im", apart from the public-account file.
        prefs = context.getSharedPreferences(Long.toString(uid) + "_" + Short.toString(appId) + "_im",
                Context.MODE_PRIVATE);
    }

    /**
     * The class lock is taken only while the instance is still null, so calls after the first
     * return without locking.
     */
    public static IMSharedPreference getInstance()
    {
        if (instance == null)
        {
            synchronized (IMSharedPreference.class)
            {
                if (instance == null)
                {
                    instance = new IMSharedPreference();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing for a null editor, which edit and the put helpers return before init.
     */
    public static void apply(Editor editor)
    {
        if (editor != null)
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
            {
                editor.commit(); // apply()是GINGERBREAD出来的，在该版本之前使用commit代替
            }
            else
            {
                editor.apply();
            }
        }
    }

    /**
     * Only clears the static reference; an object already handed out keeps its file for whoever
     * still holds it.
     */
    public static void releaseInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    @Override
    public Map<String, ?> getAll()
    {
        return prefs == null ? null : prefs.getAll();
    }

    @Override
    public String getString(String key, String defValue)
    {
        return prefs == null ? null : prefs.getString(key, defValue);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        return prefs == null ? null : prefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue)
    {
        // Before init this gives -1 whatever defValue is, so a stored -1 and an uninitialised
        // store read the same.
        return prefs == null ? -1 : prefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue)
    {
        return prefs == null ? -1 : prefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue)
    {
        return prefs == null ? -1 : prefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        return prefs == null ? false : prefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key)
    {
        return prefs == null ? false : prefs.contains(key);
    }

    @Override
    public Editor edit()
    {
        return prefs == null ? null : prefs.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener)
    {
        if (prefs != null)
        {
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener)
    {
        if (prefs != null)
        {
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * Each put helper opens a new editor holding just this one change; nothing is stored until
     * that editor is passed to apply or committed.
     */
    public Editor putString(String key, String value)
    {
        return prefs == null ? null : prefs.edit().putString(key, value);
    }

    public Editor putLong(String key, long value)
    {
        return prefs == null ? null : prefs.edit().putLong(key, value);
    }

    public Editor putInt(String key, int value)
    {
        return prefs == null ? null : prefs.edit().putInt(key, value);
    }

    public Editor putBoolean(String key, boolean value)
    {
        return prefs == null ? null : prefs.edit().putBoolean(key, value);
    }

    public Editor putFloat(String key, float value)
    {
        return prefs == null ? null : prefs.edit().putFloat(key, value);
    }
}
