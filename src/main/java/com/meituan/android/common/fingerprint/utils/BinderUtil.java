/*
 * Reads Binder metadata by reflection: an int transaction code field from the class enclosing the
 * binder's class, and the binder's interface descriptor.
 */
package com.meituan.android.common.fingerprint.utils;

import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BinderUtil {

    public static int getTransactionId(Object binder, String transactionName)
            throws RemoteException, NoSuchFieldException,
            IllegalAccessException {

        // The binder's class must be nested, such as a proxy inside a stub, or getEnclosingClass
        // returns null.
        Class stupClass = binder.getClass().getEnclosingClass();
        Field field = stupClass.getDeclaredField(transactionName);
        field.setAccessible(true);
        Integer transactionId = (Integer) field.get(binder);
        return transactionId;
    }

    public static String getInterfaceDescriptor(Object binder)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        Class stupClass = binder.getClass();
        // getDeclaredMethod finds only methods declared on this exact class, not inherited ones.
        Method method = stupClass.getDeclaredMethod("getInterfaceDescriptor");
        String descriptor = (String) method.invoke(binder);
        return descriptor;
    }
}
