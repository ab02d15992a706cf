/*
 * clone(Object) starts a fresh identity map and hands the object to DEEP, which picks a way by
 * runtime class: a FAST entry first, then arrays, maps, collections, and copying field by field.
 * Each branch calls DEEP again for the values it holds, with the same map. Because the map is
 * keyed by identity, two equal but distinct originals get two separate copies. clone(Object,
 * String) first walks a field path by reflection and then deep-copies whatever it reaches.
 */
package com.meituan.android.common.holmes.cloner;

import android.os.Build;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;
import com.meituan.android.common.holmes.cloner.core.fast.LongSparseArrayCloner;
import com.meituan.android.common.holmes.cloner.core.fast.LongSparseArraySupportV4Cloner;
import com.meituan.android.common.holmes.cloner.core.fast.SparseArrayCloner;
import com.meituan.android.common.holmes.cloner.core.fast.SparseArrayCompatCloner;
import com.meituan.android.common.holmes.cloner.core.fast.SparseBooleanArrayCloner;
import com.meituan.android.common.holmes.cloner.core.fast.SparseIntArrayCloner;
import com.meituan.android.common.holmes.cloner.core.fast.SparseLongArrayCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.ArrayListCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.ArraySetCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.ArraySetSupportV4Cloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.HashSetCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.LinkedHashSetCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.LinkedListCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.TreeSetCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.VectorCloner;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Deep copies of what a traced method saw, so later changes don't alter what was captured: values
 * stay as they are, containers the fast cloners know are copied by them, arrays, maps and other
 * collections element by element, any other object field by field (a new instance from its no-arg
 * constructor). Shared and cyclic references stay shared in the copy. An object that can't be
 * copied gives null.
 */
public final class CloneUtil {

    /**
     * Looked up by exact runtime class, so a subclass of ArrayList or HashSet is not matched here
     * and goes to the generic collection branch of DEEP.
     */
    private static final Map<Class<?>, IFastCloner> FAST = new HashMap<>();

    static {
        FAST.put(java.util.ArrayList.class, new ArrayListCloner());
        FAST.put(java.util.LinkedList.class, new LinkedListCloner());
        FAST.put(java.util.HashSet.class, new HashSetCloner());
        FAST.put(java.util.LinkedHashSet.class, new LinkedHashSetCloner());
        FAST.put(java.util.TreeSet.class, new TreeSetCloner());
        FAST.put(java.util.Vector.class, new VectorCloner());
        FAST.put(android.util.SparseArray.class, new SparseArrayCloner());
        FAST.put(android.util.SparseIntArray.class, new SparseIntArrayCloner());
        FAST.put(android.util.SparseBooleanArray.class, new SparseBooleanArrayCloner());
        FAST.put(android.util.SparseLongArray.class, new SparseLongArrayCloner());
        FAST.put(android.util.LongSparseArray.class, new LongSparseArrayCloner());
        FAST.put(android.support.v4.util.LongSparseArray.class, new LongSparseArraySupportV4Cloner());
        FAST.put(android.support.v4.util.SparseArrayCompat.class, new SparseArrayCompatCloner());
        FAST.put(android.support.v4.util.ArraySet.class, new ArraySetSupportV4Cloner());
        // android.util.ArraySet exists only from API 23 (M), so it is registered only on such
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FAST.put(android.util.ArraySet.class, new ArraySetCloner());
        }
    }

    private static final IDeepCloner DEEP = new IDeepCloner() {
        @Override
        @SuppressWarnings("unchecked")
        public Object deepClone(Object object, Map<Object, Object> cloneMap) {
            // Null, primitive boxes, strings, enums, Class objects and any Number subclass are
            // handed back by reference, not copied.
            if (object == null || isValue(object.getClass())) {
                return object;
            }
            // A hit means this original was already reached in the current call, either finished
            // or still being filled further up the stack; returning it keeps shared references
            // shared and keeps a cycle from recursing forever.
            if (cloneMap.containsKey(object)) {
                return cloneMap.get(object);
            }
            try {
                Class<?> type = object.getClass();
                IFastCloner fast = FAST.get(type);
                Object copy;
                if (fast != null) {
                    copy = fast.clone(object, this, cloneMap);
                } else if (type.isArray()) {
                    int length = Array.getLength(object);
                    copy = Array.newInstance(type.getComponentType(), length);
                    // Registered before the elements are copied, so an element that points back to
                    // this array gets the new array. For a primitive array, Array.get boxes each
                    // element, isValue hands the box back, and Array.set unboxes it: an int[] {1,
                    // 2} becomes a new int[] {1, 2}.
                    cloneMap.put(object, copy);
                    for (int i = 0; i < length; i++) {
                        Array.set(copy, i, deepClone(Array.get(object, i), cloneMap));
                    }
                } else if (object instanceof Map) {
                    // A TreeMap is rebuilt with the original's comparator so its keys keep their
                    // order. Any other map needs an accessible no-arg constructor; otherwise
                    // newInstance throws and this map becomes null.
                    Map<Object, Object> map = type == TreeMap.class
                            ? new TreeMap<Object, Object>(((TreeMap<Object, Object>) object).comparator())
                            : (Map<Object, Object>) type.newInstance();
                    cloneMap.put(object, map);
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                        map.put(deepClone(entry.getKey(), cloneMap), deepClone(entry.getValue(), cloneMap));
                    }
                    copy = map;
                } else if (object instanceof Collection) {
                    Collection<Object> collection = (Collection<Object>) type.newInstance();
                    cloneMap.put(object, collection);
                    for (Object element : (Collection<?>) object) {
                        collection.add(deepClone(element, cloneMap));
                    }
                    copy = collection;
                } else {
                    // Needs a no-arg constructor that can be reached from here: a private one
                    // throws IllegalAccessException and a missing one NoSuchMethodException, and
                    // both end in null. The constructor runs on the copy before its fields are
                    // overwritten.
                    copy = type.getDeclaredConstructor().newInstance();
                    cloneMap.put(object, copy);
                    // Walks the class and each superclass below Object, because getDeclaredFields
                    // lists only one class's own fields. Static fields belong to the class, not
                    // the instance, so they are skipped.
                    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                        for (Field field : c.getDeclaredFields()) {
                            if (Modifier.isStatic(field.getModifiers())) {
                                continue;
                            }
                            field.setAccessible(true);
                            field.set(copy, deepClone(field.get(object), cloneMap));
                        }
                    }
                }
                // Records the result of a fast cloner; for the other branches this repeats a
                // registration already made.
                cloneMap.put(object, copy);
                return copy;
            } catch (Exception e) {
                // Each nested deepClone catches its own failure, so a field or element that can't
                // be copied becomes null inside a parent that is otherwise copied.
                return null;
            }
        }
    };

    private CloneUtil() {
    }

    private static boolean isValue(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || type == String.class || type == Class.class
                || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class;
    }

    public static Object clone(Object object) {
        // A new identity map on each call: sharing is kept within one returned copy, never across
        // two calls.
        return DEEP.deepClone(object, new IdentityHashMap<Object, Object>());
    }

    /** A copy of what the path ("field->field->...") leads to from the object; null where it ends. */
    public static Object clone(Object object, String path) throws IllegalAccessException {
        Object target = object;
        // split drops trailing empty pieces, so "a->" reads as "a". An empty piece in the middle,
        // as in "a->->b", stops the walk and clones x.a. An empty path yields one empty piece and
        // clones the object itself.
        for (String name : path.split("->")) {
            if (target == null || name.isEmpty()) {
                break;
            }
            Field field = null;
            // Searches from the runtime class upward and stops at the first class that declares
            // the name, so a field hidden by a subclass resolves to the subclass's field.
            for (Class<?> c = target.getClass(); c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name.trim());
                } catch (NoSuchFieldException ignored) {
                    // the field is declared further up
                }
            }
            // A name that no class declares ends the call with null and nothing is cloned; a null
            // value met partway breaks the loop instead, and clone(null) also gives null.
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            target = field.get(target);
        }
        return clone(target);
    }
}
