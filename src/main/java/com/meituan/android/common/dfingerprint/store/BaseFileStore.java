/*
 * Wraps one key-value settings object opened under a fixed name, giving subclasses string and long
 * reads and writes that quietly do nothing, or return null or -1, when the object or the key is
 * missing.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;

import com.meituan.android.cipstorage.m;
import com.meituan.android.paladin.b;

public class BaseFileStore {

    static {
        b.a("3a5f075135715933046d4307fec4a92c");
    }

    protected Context mContext = null;
    private m settings = null;

    protected BaseFileStore(Context context, String name) {
        if (context != null)
            this.mContext = context;
        settings = m.a(mContext, "sec_dfp_settings", 2);
    }

    protected synchronized void writeString(String key, String value) {

        // A null value is skipped rather than stored, so the entry already under that key stays as
        // it was.
        if (settings == null || key == null || value == null)
            return;

        settings.a(key, value);
    }

    protected synchronized void writeLong(String key, Long value) {

        if (settings == null || key == null)
            return;

        settings.a(key, value.longValue());
    }

    protected String readString(String key) {
        String result = null;

        if (settings == null || key == null)
            return result;

        result = settings.b(key, (String) null);
        return result;
    }

    protected long readLong(String key) {
        // -1 is the marker for absent, so a stored -1 cannot be told apart from a missing key.
        if (settings == null || key == null)
            return -1;

        return settings.b(key, -1L);
    }

}
