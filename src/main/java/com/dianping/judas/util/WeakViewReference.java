/*
 * A weak reference to a View whose equals and hashCode depend only on a string key. Two references
 * with the same key match in hash-based collections even if their views differ or have been
 * collected.
 */
package com.dianping.judas.util;

import android.text.TextUtils;
import android.view.View;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

/**
 * 弱引用
 */
public class WeakViewReference extends WeakReference<View> {

    private String key;

    static {
        b.a("e323b4c723d8161647fd8a3e02fb5689");
    }

    public WeakViewReference(View r, String key) {
        super(r);
        this.key = key;
    }

    @Override
    public int hashCode() {
        // A null or empty key hashes to 1. That is consistent with equals, since TextUtils.equals
        // treats two null keys or two empty keys as equal.
        int result = 1;
        if (!TextUtils.isEmpty(key)) {
            result = result * 31 + key.hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WeakViewReference)) {
            return false;
        }

        WeakViewReference that = (WeakViewReference) obj;
        return TextUtils.equals(this.key, that.key);
    }
}
