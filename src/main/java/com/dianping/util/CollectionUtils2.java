/*
 * Checks a Collection for emptiness without failing on null: the result is true only when the
 * reference is non-null and holds at least one element.
 */
package com.dianping.util;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils2 {

    static {
        com.meituan.android.paladin.b.a("1356fa5b49773a0a2bcbf48c7ed0f740");
    }

    /**
     * 检查集合是否不为空
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return (collection != null && !collection.isEmpty());
    }
}
