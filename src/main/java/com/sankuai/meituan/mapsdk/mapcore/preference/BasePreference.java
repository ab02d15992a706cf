/*
 * Gives subclasses a protected store, opened from the application context under a name that each
 * subclass supplies.
 */
package com.sankuai.meituan.mapsdk.mapcore.preference;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.cipstorage.m;

public abstract class BasePreference {

    protected m store;

    /**
     * @param context 上下文
     * @param name 文件名
     */
    protected BasePreference(@NonNull Context context, String name) {

        // The store name is name unchanged while isProduction returns true, and carries a test:
        // prefix otherwise.
        String storeName;
        if (isProduction()) {
            storeName = String.format("%s", name);
        } else {
            storeName = String.format("test:%s", name);
        }
        store = m.a(context.getApplicationContext(), storeName, 2);
    }

    private boolean isProduction() {
        return true;
    }
}
