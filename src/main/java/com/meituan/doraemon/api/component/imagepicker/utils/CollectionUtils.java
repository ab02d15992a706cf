/*
 * Null-tolerant list helpers: a null list counts as empty with size 0, and a membership check
 * returns false for a null value or an empty list before calling contains.
 */
package com.meituan.doraemon.api.component.imagepicker.utils;

import com.meituan.android.paladin.b;

import java.util.List;

public final class CollectionUtils {
    static {
        b.a("03dd0a7bdfd5e856698428acd873388e");
    }

    public static <T> boolean isEmpty(List<T> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean inArray(T value, List<T> list) {
        if (value == null) {
            return false;
        }
        if (isEmpty(list)) {
            return false;
        }
        return list.contains(value);
    }

    public static <T> int size(List<T> list) {
        if (!isEmpty(list)) {
            return list.size();
        }
        return 0;
    }


}
