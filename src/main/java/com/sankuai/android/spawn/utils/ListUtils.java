/*
 * Null-safe emptiness check: a null list and a list with no elements both give true.
 */
package com.sankuai.android.spawn.utils;

import com.meituan.android.paladin.b;

import java.util.List;

public final class ListUtils {
    static {
        b.a("f5e53eaf491726e6e03be1531c8c4cc8");
    }

    public static <T> boolean isNullOrEmpty(final List<T> list) {
        return list == null || list.isEmpty();
    }
}
