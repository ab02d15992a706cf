/*
 * Calls a public method by name on an object through reflection. One variant passes every
 * reflection failure to the caller, and the other logs it and returns null.
 */
package com.sankuai.xm.base.util;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.log.Logger;

import java.lang.reflect.InvocationTargetException;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    static {
        PaladinResources.register("5a446e899e07c5bf983b4958dedae584");
    }

    public static Object invokeMethod(Object object, String methodName, Class[] paramTypes, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod only finds public methods, including inherited ones, and matches the parameter
        // types exactly.
        return object.getClass().getMethod(methodName, paramTypes).invoke(object, args);
    }

    public static Object invokeMethodQuietly(Object object, String methodName, Class[] paramTypes, Object[] args) {
        Object obj = null;
        try {
            obj = invokeMethod(object, methodName, paramTypes, args);
        } catch (Throwable ex) {
            // A null result can mean a failure or a method that returned null or void; callers
            // cannot tell which.
            Logger.exception(TAG, ex);
        }
        return obj;
    }
}
