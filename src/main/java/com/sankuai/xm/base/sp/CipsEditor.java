/*
 * Wraps an m instance behind SharedPreferences.Editor. Each put, remove and clear is passed
 * straight to that instance and returns this, so calls chain as they would on a normal editor.
 */
package com.sankuai.xm.base.sp;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.cipstorage.m;

import java.util.Set;

public class CipsEditor implements SharedPreferences.Editor {

    /**
     * Set once by the constructor and used by every edit method.
     */
    private m cips;

    static {
        com.meituan.android.paladin.b.a("686fe18e44d4463d0911c04da16c54b7");
    }

    public CipsEditor(@NonNull m cips) {
        this.cips = cips;
    }

    @Override
    public SharedPreferences.Editor putString(String key, @Nullable String value) {
        // The string, string set, int, long, float and boolean puts all call overloads of cips.a,
        // chosen by the static type of the value.
        cips.a(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) {
        cips.a(key, values);
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        cips.a(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        cips.a(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        cips.a(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        cips.a(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        cips.b(key);
        return this;
    }

    @Override
    public SharedPreferences.Editor clear() {
        cips.d();
        return this;
    }

    /**
     * Edits are forwarded as they are made, so there is no buffered state. commit has nothing to
     * flush and reports true, and apply likewise does no work.
     */
    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {

    }
}
