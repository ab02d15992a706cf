/*
 * Reads or writes a field by name through reflection, bypassing access modifiers. Reading searches
 * the object's runtime class and then its superclasses, while writing looks only in the class
 * passed in.
 */
package com.meituan.android.hplus.overwatch.track.util;

import java.lang.reflect.Field;

public final class ReflectUtil2 {
    static {
        com.meituan.android.paladin.b.a("413009ffc63c86fe603e5c8ed0af4502");
    }

    private ReflectUtil2() {

    }

    /**
     * Walks from the runtime class up to, but not including, Object and takes the first declared
     * field with that name, so a subclass field hides a superclass field of the same name; static
     * fields match too. A null obj throws NullPointerException, and a name that matches nothing
     * throws NoSuchFieldException with no message.
     */
    public static Object getFieldValue(String filename, Object obj) throws NoSuchFieldException, IllegalAccessException {
        Class<?> clazz = obj.getClass();
        Field field = null;
        while (clazz != Object.class) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                if (filename.equals(f.getName())) {
                    field = f;
                    break;
                }
            }

            if (field != null) {
                break;
            }

            clazz = clazz.getSuperclass();
        }

        if (field == null) {
            throw new NoSuchFieldException();
        }

        // Lets private and protected fields be read.
        field.setAccessible(true);

        return field.get(obj);
    }

    public static void setFieldValue(Class<?> clazz, String filename,
                                     Object obj, Object filedValue)
            throws NoSuchFieldException, SecurityException, IllegalArgumentException,
            IllegalAccessException {
        // getDeclaredField does not search superclasses, so a field that clazz only inherits
        // throws NoSuchFieldException; for a static field, obj is ignored by set.
        Field field = clazz.getDeclaredField(filename);
        field.setAccessible(true);
        field.set(obj, filedValue);
    }
}
