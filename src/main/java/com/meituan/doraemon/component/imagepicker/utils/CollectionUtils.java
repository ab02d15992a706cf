/*
 * Null-tolerant List helpers: a null list counts as empty, has size 0 and contains nothing, and
 * inArray also returns false for a null target.
 */
package com.meituan.doraemon.component.imagepicker.utils;

import com.meituan.android.paladin.b;

import java.util.List;

public final class CollectionUtils {
    static {
        b.a("ee6183b399d57f42048a3efdb7ecbadf");
    }

    public CollectionUtils() {
    }

    public static <T> boolean isEmpty(List<T> coll) {
        return coll == null || coll.isEmpty();
    }

    public static <T> int size(List<T> coll) {
        return !isEmpty(coll) ? coll.size() : 0;
    }

    public static <T> boolean inArray(T target, List<T> coll) {
        return target != null && !isEmpty(coll) && coll.contains(target);
    }
}
