/*
 * Null-tolerant helpers for raw Collections: a null collection counts as size 0 and as empty, so
 * callers can skip their own null checks.
 */
package com.dianping.nvtunnelkit.utils;

import com.meituan.android.paladin.PaladinResources;

import java.util.Collection;

/**
 * Collection 工具类
 */

public class CollectionUtils2 {

    static {
        PaladinResources.register("d7d1eb4aeefe34dc289f8b070570bc1e");
    }

    /**
     * collection 长度
     */
    public static int size(Collection collection) {
        int size;
        if (collection == null) {
            size = 0;
        } else {
            size = collection.size();
        }
        return size;
    }

    /**
     * collection 是否为空
     */
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * collection 是否不为空
     */
    public static boolean isNotEmpty(Collection collection) {
        // Defined as the negation of isEmpty, so null yields false here.
        return !isEmpty(collection);
    }
}
