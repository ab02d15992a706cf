package com.sankuai.xm.ui.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat kit's list helpers.
 */
public class CollectionUtils {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }

    /** The values of an int array, in order. */
    public static List<Integer> asList(int[] values) {
        List<Integer> list = new ArrayList<>(values.length);
        for (int v : values) {
            list.add(v);
        }
        return list;
    }
}
