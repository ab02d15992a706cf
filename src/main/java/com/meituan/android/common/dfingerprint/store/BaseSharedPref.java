/*
 * Wraps one settings object, obtained from m.a with the name "sec_dfp_settings" and mode 2, for
 * string and long values under caller-given keys. Each read, write and clear first checks that the
 * settings object exists and the key is non-null, and otherwise returns a default instead of
 * failing.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;

import com.meituan.android.cipstorage.m;
import com.meituan.android.paladin.b;

public class BaseSharedPref {
    protected Context mContext = null;
    private m settings = null;
    private String mPath = null;

    static {
        b.a("a02a63b4b84ce13c8fc01a26bbeb2c9a");
    }

    /**
     * A null context returns at once and leaves settings null, so every later call on this
     * instance gives its default: false for writes, null for readString, -1 for readLong, and
     * nothing for clear.
     */
    protected BaseSharedPref(Context context, String path) {
        if (context == null) {
            return;
        }
        if (path != null && !"".equals(path)) {
            this.mPath = path;
        }
        this.mContext = context;
        this.settings = m.a(context, "sec_dfp_settings", 2);
    }

    /**
     * Writes and clears are synchronized on the instance. The two reads are not.
     */
    protected synchronized void clear(String key) {
        if (this.settings == null || key == null) {
            return;
        }
        this.settings.b(key);
    }

    protected synchronized boolean writeString(String key, String value) {
        if (this.settings == null || key == null || value == null) {
            return false;
        }
        return this.settings.a(key, value);
    }

    protected synchronized boolean writeLong(String key, Long value) {
        if (this.settings == null || key == null) {
            return false;
        }
        return this.settings.a(key, value.longValue());
    }

    protected String readString(String key) {
        if (this.settings == null || key == null) {
            return null;
        }
        return this.settings.b(key, (String) null);
    }

    /**
     * -1 stands for "no value stored", so a stored -1 cannot be told apart from a missing entry.
     */
    protected long readLong(String key) {
        if (this.settings == null || key == null) {
            return -1;
        }
        return this.settings.b(key, -1L);
    }
}
