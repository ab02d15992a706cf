/*
 * Null-safe emptiness check for lists, where a null list counts as empty just like a list with no
 * elements.
 */
package com.sankuai.model;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

public final class CollectionUtils2 {
    static {
        PaladinResources.register("");
    }

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

}
