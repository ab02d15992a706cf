/*
 * Saves and restores a page object's marked fields through a Bundle by reflection. saveState and
 * restoreState both get their field list from persisted, which walks from the given class up
 * through its superclasses. Both also name each entry with key, so a value comes back only into
 * the field with the same declaring class and name. The target must be an instance of the given
 * class or one of its subclasses, because each field is read and written on it.
 */
package com.meituan.android.paybase.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps the fields marked {@link MTPayNeedToPersist} of a pay page in its saved state: those of the
 * page's class and of each superclass up to the one marked {@link MTPayBaseClass}, each under its
 * class and field name.
 */
public final class InstanceStateUtils {

    private InstanceStateUtils() {
    }

    public static void saveState(Object target, Class<?> clazz, Bundle outState) {
        for (Field field : persisted(clazz)) {
            try {
                Object value = field.get(target);
                String key = key(field);
                // A null field removes its key, so a value left in the same bundle by an earlier
                // save is not restored over it. Parcelable is tested first, so a value that is
                // both is stored as a Parcelable. A value that is neither is not written at all.
                if (value == null) {
                    outState.remove(key);
                } else if (value instanceof Parcelable) {
                    outState.putParcelable(key, (Parcelable) value);
                } else if (value instanceof Serializable) {
                    outState.putSerializable(key, (Serializable) value);
                }
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            }
        }
    }

    public static void restoreState(Object target, Class<?> clazz, Bundle savedInstanceState) {
        for (Field field : persisted(clazz)) {
            String key = key(field);
            // A key that is absent leaves the field with whatever value it already holds. A stored
            // value whose type doesn't fit the field ends in the logged IllegalArgumentException.
            if (savedInstanceState.containsKey(key)) {
                try {
                    field.set(target, savedInstanceState.get(key));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    private static java.util.List<Field> persisted(Class<?> clazz) {
        java.util.List<Field> fields = new java.util.ArrayList<>();
        // Starts at clazz itself and stops after the class marked MTPayBaseClass, or before Object
        // if none is marked; the subclass's fields come first in the list.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and final fields are left out even when they are marked.
                if (field.isAnnotationPresent(MTPayNeedToPersist.class)
                        && !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    // Lets get and set reach private fields.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            if (c.isAnnotationPresent(MTPayBaseClass.class)) {
                break;
            }
        }
        return fields;
    }

    private static String key(Field field) {
        // Example: a field orderId declared in a.b.PayActivity gets the key
        // a.b.PayActivity#orderId. Keeping the declaring class in the key keeps a subclass field
        // apart from a field of the same name in its superclass.
        return field.getDeclaringClass().getName() + "#" + field.getName();
    }
}
