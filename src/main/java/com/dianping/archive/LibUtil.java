/*
 * Loads a native library by name by calling Runtime's non-public load methods through reflection,
 * so the library is resolved by the given class's ClassLoader. Returns true only when the
 * reflective call returned without throwing. Illegal-access, invocation and missing-method
 * failures are printed and give false.
 */
package com.dianping.archive;

import android.os.Build;

import com.meituan.android.paladin.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LibUtil {

    static {
        b.a("8a07e479c4511d924920d09014000cee");
    }

    public static boolean loadLibrary(String name, Class callingClass) {
        boolean loaded = false;
        try {
            // 获取调用类的 ClassLoader
            ClassLoader loader = callingClass.getClassLoader();
            // 获取 Runtime 类对象
            Class runtimeClass = Runtime.getRuntime().getClass();
            Method loadMethod;
            // 通过反射调用 Runtime 的隐藏方法，用指定的 ClassLoader 加载 so
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Class[] paramTypes = new Class[2];
                paramTypes[0] = ClassLoader.class;
                paramTypes[1] = String.class;
                loadMethod = runtimeClass.getDeclaredMethod("loadLibrary0", paramTypes);
                loadMethod.setAccessible(true);
                // Errors thrown by the load itself, such as a library that cannot be found, arrive
                // wrapped in InvocationTargetException and make the method return false.
                loadMethod.invoke(Runtime.getRuntime(), loader, name);
            } else {
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = ClassLoader.class;
                loadMethod = runtimeClass.getDeclaredMethod("loadLibrary", paramTypes);
                loadMethod.setAccessible(true);
                loadMethod.invoke(Runtime.getRuntime(), name, loader);
            }
            loaded = true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return loaded;
    }
}
