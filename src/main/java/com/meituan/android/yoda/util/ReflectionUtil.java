/*
 * Reads a field declared directly on clazz, not inherited, from host, bypassing access checks. It
 * returns null on null or empty arguments or any Throwable. The cast to T is unchecked, so a wrong
 * type surfaces at the caller's assignment.
 */
package com.meituan.android.yoda.util;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class ReflectionUtil {
    static {
        com.meituan.android.paladin.b.a("f1049f37e3a85849d14cd116a54e81c1");
    }

    public static <T> T getPrivateField(Object host, Class clazz, String fieldName) {
        if (host == null || clazz == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(host);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
