/*
 * Joins string values with a fixed separator, walking the array through a read-only list view
 * built in iterator().
 */
package com.sankuai.meituan.android.knb.util;

import com.meituan.android.paladin.Paladin;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

public class Strings {
    private String separator;

    static {
        Paladin.record("c57e37ce2f109223104b6f8b4aaa4793");
    }

    public Strings(String separator) {
        this.separator = separator;
    }

    public static Strings on(String separator) {
        return new Strings(separator);
    }

    /**
     * For example, on(",").join("a", "b", "c") gives "a,b,c", and a single value comes back
     * unchanged. With no values or a null array, the separator itself is returned, not an empty
     * string.
     */
    public String join(String... values) {
        if (values == null || values.length <= 0) {
            return separator;
        }
        Iterator<String> iterator = iterator(values);
        if (iterator == null) {
            return separator;
        }
        StringBuilder sb = new StringBuilder();
        if (iterator.hasNext()) {
            sb.append(iterator.next());
        }
        while (iterator.hasNext()) {
            sb.append(separator).append(iterator.next());
        }

        return sb.toString();
    }

    /**
     * Wraps the array in an AbstractList view without copying it, so the iterator reads the array
     * as it stands; a null array gives null.
     */
    public static Iterator<String> iterator(final String... values) {
        if (values == null) {
            return null;
        }
        List<String> list = new AbstractList<String>() {

            @Override
            public String get(int location) {
                return values[location];
            }

            @Override
            public int size() {
                return values.length;
            }

        };
        Iterator<String> iterator = list.iterator();
        return iterator;
    }
}
