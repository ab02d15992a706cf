package com.meituan.android.mrn.util;

import java.lang.reflect.Field;

/**
 * Reflection for SoPathUtil: a field of an object's class or of one of its superclasses, by name.
 */
public final class SoReflectUtil {

    private SoReflectUtil() {
    }

    /** The named field, made accessible, from the instance's class up; NoSuchFieldException when none has it. */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }
}
