/*
 * Loads a native library through the class loader of a given class by calling non-public Runtime
 * methods via reflection. Above Android N it invokes loadLibrary0 with the loader first. Up to N
 * it invokes loadLibrary with the name first. It returns true only when the invoke returned, and
 * false after a reflection failure or an exception thrown by the load itself.
 */
package com.dianping.util;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射，用指定类的 ClassLoader 加载 native 库
 */
public class LibraryLoader {

    static {
        com.meituan.android.paladin.b.a("134acdd215b9b66159b29a47e870bfa5");
    }

    public static boolean loadLibrary(String libName, Class clazz) {
        boolean result = false;
        try {
            ClassLoader loader = clazz.getClassLoader();
            Class<?> clas = Runtime.getRuntime().getClass();
            Method method;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                method = clas.getDeclaredMethod("loadLibrary0", ClassLoader.class, String.class);
                method.setAccessible(true);
                method.invoke(Runtime.getRuntime(), loader, libName);
            } else {
                method = clas.getDeclaredMethod("loadLibrary", String.class, ClassLoader.class);
                method.setAccessible(true);
                method.invoke(Runtime.getRuntime(), libName, loader);
            }
            result = true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return result;
    }
}
