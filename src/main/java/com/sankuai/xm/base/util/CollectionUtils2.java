/*
 * Null-tolerant helpers for lists, collections and arrays: converting varargs to lists, emptiness
 * and size checks that treat null as empty, and a loop that stops at the first item a
 * caller-supplied Predicate accepts.
 */
package com.sankuai.xm.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * SDK集合工具类
 */
public class CollectionUtils2 {

    static {
        com.meituan.android.paladin.b.a("4a14d5df4ea47de911db390c1e7dbc2f");
    }

    public static List<Integer> toList(int... array) {
        // An empty int array yields the shared immutable Collections.emptyList, so callers cannot
        // add to that result.
        if (array.length == 0) {
            return Collections.emptyList();
        }
        List<Integer> intList = new ArrayList<>(array.length);
        for (int i : array) {
            intList.add(i);
        }
        return intList;
    }

    public static <T> List<T> arrayToList(T... array) {
        // Unlike toList, a null or empty array yields null rather than an empty list.
        if (isArrayEmpty(array)) {
            return null;
        }
        List<T> list = new ArrayList<>(array.length);
        for (T i : array) {
            list.add(i);
        }
        return list;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isAnyEmpty(Collection<?>... collections) {
        // A call with no arguments counts as empty and returns true.
        if (isArrayEmpty(collections)) {
            return true;
        }
        for (Collection<?> collection : collections) {
            if (isEmpty(collection)) {
                return true;
            }
        }
        return false;
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> T firstOf(Collection<T> collection) {
        if (isEmpty(collection)) {
            return null;
        }
        // Returns whatever the iterator yields first; for an unordered collection that is not a
        // fixed element.
        return collection.iterator().next();
    }


    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> void iterateUntil(Collection<T> collection, Predicate<T> predicate) {
        if (isEmpty(collection) || predicate == null) {
            return;
        }
        for (T item : collection) {
            // Iteration stops at the first item for which the predicate returns true, and later
            // items are not visited.
            if (predicate.test(item)) {
                return;
            }
        }
    }


    /**
     * Callback for iterateUntil: returning true stops the iteration.
     */
    public interface Predicate<T> {

        boolean test(T t);

    }

}
