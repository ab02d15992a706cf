package com.sankuai.xm.chatkit.util;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Throws when the array is empty or does not hold exactly length items.
     */
    public static void checkNotEmptyAndSameLength(Object[] array, int length) {
        if (isEmpty(array) || array.length != length) {
            throw new IllegalArgumentException("array length must be " + length);
        }
    }

    public static void checkNotEmptyAndSameLength(Object[] array, Object[] other) {
        checkNotEmptyAndSameLength(array, other == null ? 0 : other.length);
    }

    /**
     * Makes target hold exactly the items of source.
     */
    public static <T> void replaceAll(List<T> target, List<T> source) {
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }
}
