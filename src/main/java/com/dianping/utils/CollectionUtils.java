package com.dianping.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Emptiness of collections and arrays, and lists joined to and split from text.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return StringUtils3.isEmpty(collection);
    }

    public static boolean isEmpty(Object[] array) {
        return StringUtils3.isEmpty(array);
    }

    /** The items joined with the separator: [a, b] gives "a,b". */
    public static String toStr(Collection<?> items, String separator) {
        return StringUtils3.join(items, separator);
    }

    public static String toStr(Object[] items, String separator) {
        return toStr(items == null ? null : Arrays.asList(items), separator);
    }

    /** The text split at each separator, empty parts left out. */
    public static ArrayList<String> toArrayList(String text, String separator) {
        return new ArrayList<String>(StringUtils3.splitToList(text, separator));
    }

    public static String[] toArr(String text, String separator) {
        return toArrayList(text, separator).toArray(new String[0]);
    }
}
