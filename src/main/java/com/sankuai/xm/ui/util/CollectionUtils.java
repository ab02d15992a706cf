package com.sankuai.xm.ui.util;

import java.util.ArrayList;

/**
 * The chat kit's list helpers.
 */
public class CollectionUtils {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }
}
