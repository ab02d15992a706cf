package com.meituan.android.wallet.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a wallet bean into the pay SDK's bean that its {@link MapProperty} fields name: each marked
 * field's value goes into the target's field of the mapped name; a value whose mapClass is given (a
 * bean, or a list of them, lists nested to any depth) is turned into that class the same way.
 * Target fields that do not exist are left out.
 */
public final class AnnotationUtils {

    private AnnotationUtils() {
    }

    public static Object transformEntity(Object source, Class<?> targetClass) throws Exception {
        if (source == null) {
            return null;
        }
        Object target = targetClass.getDeclaredConstructor().newInstance();
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                MapProperty property = field.getAnnotation(MapProperty.class);
                if (property == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Field targetField = findField(targetClass, property.mapProperty());
                if (targetField == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(source);
                if (value != null && property.mapClass().length() > 0) {
                    value = convert(value, Class.forName(property.mapClass()));
                }
                targetField.setAccessible(true);
                targetField.set(target, value);
            }
        }
        return target;
    }

    private static Object convert(Object value, Class<?> mapClass) throws Exception {
        if (value instanceof List) {
            List<Object> converted = new ArrayList<>();
            for (Object item : (List<?>) value) {
                converted.add(item == null ? null : convert(item, mapClass));
            }
            return converted;
        }
        return transformEntity(value, mapClass);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
