/*
 * Loads a native library by name through the class loader of a given class, calling Runtime's
 * hidden load method by reflection so the library is looked up on that loader's paths. It returns
 * true when the call completes, and false when the method can't be found, can't be accessed or
 * throws.
 */
package com.dianping.archive;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NativeLibraryLoader {
    /**
     * Errors raised inside the invoked method, such as UnsatisfiedLinkError, arrive wrapped in
     * InvocationTargetException, so they give false instead of propagating; exceptions from
     * setAccessible are not caught here.
     */
    public static boolean loadNativeLibrary(String name, Class loaderClass) {
        boolean loaded = false;

        try {
            ClassLoader loader = loaderClass.getClassLoader();
            Class cls = Runtime.getRuntime().getClass();
            Method method;
            // the hidden Runtime method and its parameter order differ above API 24
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                // This signature takes the loader first and the name second, and the invoke
                // arguments follow that order.
                method = cls.getDeclaredMethod("loadLibrary0", new Class[] {ClassLoader.class, String.class});
                method.setAccessible(true);
                method.invoke(Runtime.getRuntime(), loader, name);
            } else {
                // Here the name comes first and the loader second, matching the declared parameter
                // types.
                method = cls.getDeclaredMethod("loadLibrary", new Class[] {String.class, ClassLoader.class});
                method.setAccessible(true);
                method.invoke(Runtime.getRuntime(), name, loader);
            }
            // Reached only if invoke returned normally.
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

    static {
        com.meituan.android.paladin.b.a("8a07e479c4511d924920d09014000cee");
    }
}
