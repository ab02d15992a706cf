package com.dianping.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Emptiness of arrays and lists, and lists joined to and split from text.
 */
public class StringUtils3 {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The items joined with the separator: ["a", "b"] with "," gives "a,b". */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** The text split at each separator, empty parts left out: "a,,b" with "," gives [a, b]. */
    public static List<String> splitToList(String text, String separator) {
        List<String> list = new ArrayList<String>();
        if (text == null) {
            return list;
        }
        int from = 0;
        while (from <= text.length()) {
            int at = text.indexOf(separator, from);
            String part = at < 0 ? text.substring(from) : text.substring(from, at);
            if (part.length() > 0) {
                list.add(part);
            }
            if (at < 0) {
                break;
            }
            from = at + separator.length();
        }
        return list;
    }
}
