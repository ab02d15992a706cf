/*
 * Holds a View weakly while hashing and comparing only by its key string, so two keys with equal
 * strings match even when their views differ or have been collected.
 */
package com.dianping.judas.util;

import android.text.TextUtils;
import android.view.View;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

/**
 * 基于key的弱引用。
 */
public class WeakViewKey extends WeakReference<View> {
    private String key;

    static {
        b.a("e323b4c723d8161647fd8a3e02fb5689");
    }

    public WeakViewKey(View r, String key) {
        super(r);
        this.key= key;
    }

    @Override
    public int hashCode() {
        // Null and empty keys both hash to 1, but equals still tells them apart.
        if(!TextUtils.isEmpty(key))
            return (31 + key.hashCode());
        else
            return 1;

    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WeakViewKey)) {
            return false;
        }

        WeakViewKey that = (WeakViewKey) obj;
        return TextUtils.equals(this.key, that.key);
    }
}
