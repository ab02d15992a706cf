/*
 * Creates objects from a class name through reflection, so callers need no compile-time reference
 * to the class.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import com.meituan.android.paladin.b;

import java.lang.reflect.Constructor;

public final class ReflectUtils {
    static {
        b.a("eb372c83a69cc7212a480cd1211bea68");
    }

    private static final ReflectUtils INSTANCE = new ReflectUtils();

    private ReflectUtils() {
    }

    /**
     * Looks up the declared constructor matching classes, makes it accessible so non-public ones
     * work, and calls it with objects; any failure, including one thrown by the constructor, is
     * logged and gives null.
     */
    public static Object createInstance(String className, Class[] classes, Object... objects) {
        try {
            Class cls = Class.forName(className);
            Constructor cons = cls.getDeclaredConstructor(classes);
            cons.setAccessible(true);

            return cons.newInstance(objects);
        } catch (Exception e) {
            e.printStackTrace();
            MapLog.logError(e.toString());
            return null;
        }
    }
}
