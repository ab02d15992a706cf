/*
 * A null collection counts as empty, so callers need no separate null check.
 */
package com.dianping.base.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtilsJLA {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
