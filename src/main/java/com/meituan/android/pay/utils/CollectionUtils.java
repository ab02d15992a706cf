/*
 * Treats a null collection as empty, so callers skip a separate null check.
 */
package com.meituan.android.pay.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
