/*
 * Decodes archived objects into instances of one Java class by matching 16-bit member hashes to
 * its public fields. The constructor builds the hash-to-field table once, and transform then reads
 * hash and value pairs from the Unarchived stream. Scalars and typed arrays are read directly, and
 * numbers arrive as doubles and are narrowed to the field's type. Nested models and object arrays
 * go back through AnnotationUtil.decodePCSModel, which itself caches ModelInfo instances. Each
 * hash is followed by one value, which is either read into a field or passed over by skipAny.
 */
package com.dianping.quakerbird.controller.annotation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.annotation.PCSIgnored;
import com.meituan.android.paladin.b;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ModelInfo<T> {
    /**
     * Keyed by the low 16 bits of String.hashCode of the field name or its PCSField name. Two
     * names with equal low bits collide, and the field put later wins.
     */
    private SparseArray<Field> fields = new SparseArray<>();
    private Class<T> clazz;

    static {
        b.a("5714e36e78f954b5ada147f32acb0b66");
    }
    /**
     * getFields limits this to public fields, inherited ones included. Fields marked PCSIgnored
     * get no entry, so their incoming values are skipped.
     */
    public ModelInfo(Class<T> clazz) {
        Field[] fs = clazz.getFields();
        int hash;
        PCSField pcsField;
        for (Field f : fs) {
            // Example: "a".hashCode() is 97, and 97 & 0xffff stays 97. The mask keeps every key
            // within 0 to 65535, the range a 16-bit member hash can take.
            hash = f.getName().hashCode() & 0xffff;
            if (f.getAnnotation(PCSIgnored.class) == null) {
                pcsField = f.getAnnotation(PCSField.class);
                // A non-empty PCSField name replaces the Java field name as the key, so the
                // script-side name can differ from the field name.
                if (pcsField != null && !TextUtils.isEmpty(pcsField.name())) {
                    hash = pcsField.name().hashCode() & 0xffff;
                }
                fields.put(hash, f);
            }
        }
        this.clazz = clazz;
    }

    /**
     * Reads member hashes until a non-positive one ends the object. Values under unknown hashes
     * are skipped so later members stay aligned. Needs a public no-arg constructor. On any
     * exception it returns null.
     */
    public T transform(Unarchived unarchived) {
        T t = null;
        try {
            t = clazz.newInstance();
            int hash;
            while ((hash = unarchived.readMemberHash16()) > 0) {
                Field f = fields.get(hash);
                if (f == null) {
                    unarchived.skipAny();
                } else {
                    Class fType = f.getType();
                    f.setAccessible(true);
                    if (fType == String.class) {
                        f.set(t, unarchived.readString());
                    } else if (fType == boolean.class || fType == Boolean.class) {
                        f.set(t, unarchived.readBoolean());
                    } else if (fType == int.class || fType == Integer.class) {
                        // Casting truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
                        // Values outside int range saturate to Integer.MAX_VALUE or
                        // Integer.MIN_VALUE.
                        f.set(t, (int) unarchived.readDouble());
                    } else if (fType == long.class || fType == Long.class) {
                        // Same narrowing for long, where values beyond the long range saturate to
                        // Long.MAX_VALUE or Long.MIN_VALUE.
                        f.set(t, (long) unarchived.readDouble());
                    } else if (fType == float.class || fType == Float.class) {
                        f.set(t, (float) unarchived.readDouble());
                    } else if (fType == double.class || fType == Double.class) {
                        f.set(t, unarchived.readDouble());
                    } else if (fType == double[].class) {
                        // This branch and the typed-array branches after it leave the field
                        // untouched when the array read is null or empty. The field then keeps the
                        // value the no-arg constructor gave it.
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            f.set(t, values);
                        }
                    } else if (fType == Double[].class) {
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            // Boxed arrays are copied slot by slot from the primitive array read,
                            // and autoboxing fills each slot.
                            Double[] arr = new Double[values.length];
                            for (int i = 0; i < values.length; i++) {
                                arr[i] = values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType == boolean[].class) {
                        boolean[] values = unarchived.readBoolArray();
                        if (values != null && values.length != 0) {
                            f.set(t, values);
                        }
                    } else if (fType == Boolean[].class) {
                        boolean[] values = unarchived.readBoolArray();
                        if (values != null && values.length != 0) {
                            Boolean[] arr = new Boolean[values.length];
                            for (int i = 0; i < arr.length; i++) {
                                arr[i] = values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType == String[].class) {
                        String[] values = unarchived.readStringArray();
                        if (values != null && values.length != 0) {
                            f.set(t, values);
                        }
                    } else if (fType == int[].class) {
                        // int, float and long arrays are also read as doubles and narrowed per
                        // element. For example, [1.5, 2.0] becomes int[] {1, 2}.
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            int[] arr = new int[values.length];
                            for (int i = 0; i < values.length; i++) {
                                arr[i] = (int) values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType == Integer[].class) {
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            Integer[] arr = new Integer[values.length];
                            for (int i = 0; i < values.length; i++) {
                                arr[i] = (int) values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType == float[].class) {
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            float[] arr = new float[values.length];
                            for (int i = 0; i < values.length; i++) {
                                arr[i] = (float) values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType == Float[].class) {
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            Float[] arr = new Float[values.length];
                            for (int i = 0; i < values.length; i++) {
                                arr[i] = (float) values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType == long[].class) {
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            long[] arr = new long[values.length];
                            for (int i = 0; i < values.length; i++) {
                                arr[i] = (long) values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType == Long[].class) {
                        double[] values = unarchived.readDoubleArray();
                        if (values != null && values.length != 0) {
                            Long[] arr = new Long[values.length];
                            for (int i = 0; i < values.length; i++) {
                                arr[i] = (long) values[i];
                            }
                            f.set(t, arr);
                        }
                    } else if (fType.isArray()) {
                        Class itemClz = fType.getComponentType();
                        int symbol = unarchived.peek();
                        Object arrayInstance = null;
                        if (symbol == 'N') {
                            arrayInstance = Array.newInstance(itemClz, 0);
                        } else if (symbol == 'A') {
                            //array
                            int len = unarchived.readMemberHash16();
                            arrayInstance = Array.newInstance(itemClz, len);
                            for (int i = 0; i < len; i++) {
                                Array.set(arrayInstance, i, AnnotationUtil.decodePCSModel(unarchived, itemClz));
                            }
                        }
                        f.set(t, arrayInstance);
                    } else {
                        // Remaining types, nested model classes among them, go through
                        // decodePCSModel. For a non-array type it yields an object only when the
                        // next symbol is 'O', and null otherwise.
                        f.set(t, AnnotationUtil.decodePCSModel(unarchived, fType));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partly filled object is dropped, so one failing field or stream error discards
            // the whole object.
            t = null;
        }
        return t;
    }
}
