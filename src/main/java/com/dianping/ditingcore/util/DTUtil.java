/*
 * Builds a page key from an object's simple class name followed by its hashCode.
 */
package com.dianping.ditingcore.util;

import com.meituan.android.paladin.b;

public class DTUtil {
    static {
        b.a("d3f088c99e4c3eeb4fe3a22b89cfed02");
    }
    public static String generatePageInfoKey(Object obj){
        if (obj == null){
            // A null object maps to an empty key.
            return "";
        }

        return obj.getClass().getSimpleName() + obj.hashCode();
    }
}
