/*
 * Null-tolerant helpers for joining and splitting strings and testing collections or arrays for
 * emptiness. splitToList builds on split through splitInto.
 */
package com.dianping.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringListUtils {
    static {
        com.meituan.android.paladin.b.a("d4bb6d24f7e16c495a3224ea936714c9");
    }

    /**
     * Appends the separator after every item, then drops the final character. For example,
     * ["a","b"] joined with "," becomes "a,b," and then "a,b". A null or empty collection gives an
     * empty string.
     */
    public static String join(Collection<String> collection, String str) {
        String str2 = "";
        if (isEmpty(collection)) {
            return str2;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (String str3 : collection) {
            stringBuffer.append(str3);
            stringBuffer.append(str);
        }
        str2 = stringBuffer.toString();
        return str2.substring(0, str2.length() - 1);
    }

    /**
     * The second argument is a regular expression, as in String.split. A null or empty input gives
     * null, not an empty array.
     */
    public static String[] split(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return str.split(str2);
    }

    /**
     * The emptiness check comes first, so splitInto never receives null from split.
     */
    public static ArrayList<String> splitToList(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        splitInto(arrayList, str, str2);
        return arrayList;
    }

    private static void splitInto(Collection<String> collection, String str, String str2) {
        collection.addAll(Arrays.asList(split(str, str2)));
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(Object[] objArr) {
        return objArr == null || objArr.length == 0;
    }
}
