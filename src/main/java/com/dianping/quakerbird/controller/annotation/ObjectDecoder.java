/*
 * Builds objects of one class from an archived member stream. The constructor maps each public
 * field that is not PCSIgnored to a 16-bit hash of its name, or of its PCSField name when one is
 * given. decode creates an instance through the no-arg constructor and then reads member hashes
 * until one is zero or below. For each hash it fills the matching field with a reader chosen by
 * the field's type, and it skips unknown members. Nested objects, and arrays of other types, go
 * back through ModuleRegistry.decode, and any failure yields null.
 */
package com.dianping.quakerbird.controller.annotation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.annotation.PCSIgnored;
import com.meituan.android.paladin.b;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

// 解析对象
public class ObjectDecoder<T> {
    /**
     * The key is the low 16 bits of String.hashCode. Two names with the same low bits collide, and
     * the field put later wins.
     */
    private SparseArray<Field> fieldsByHash = new SparseArray<>();
    private Class<T> targetClass;

    static {
        b.a("5714e36e78f954b5ada147f32acb0b66");
    }

    public ObjectDecoder(Class<T> cls) {
        // getFields returns only public fields, including inherited ones, so non-public fields are
        // never filled.
        Field[] fields = cls.getFields();
        for (Field f : fields) {
            // Example: for the field name id, hashCode is 105*31+100 = 3355 (0x0D1B), and masking
            // with 0xFFFF keeps 3355.
            int hash = f.getName().hashCode() & 0xFFFF;
            PCSIgnored pcsIgnored = f.getAnnotation(PCSIgnored.class);
            if (pcsIgnored != null) {
                continue;
            }
            PCSField pcsField = f.getAnnotation(PCSField.class);
            // A non-empty PCSField name replaces the Java field name for matching, so the archive
            // can use a different key.
            if (pcsField != null && !TextUtils.isEmpty(pcsField.name())) {
                hash = pcsField.name().hashCode() & 0xFFFF;
            }
            fieldsByHash.put(hash, f);
        }
        targetClass = cls;
    }

    public T decode(Unarchived unarchived) {
        T obj = null;
        try {
            // The class needs a public no-arg constructor; otherwise the exception is caught below
            // and decode returns null.
            obj = targetClass.newInstance();
            while (true) {
                int hash = unarchived.readMemberHash16();
                // Reading stops at the first member hash of zero or below, which ends this object.
                if (hash <= 0) break;
                Field f = fieldsByHash.get(hash);
                if (f == null) {
                    // Unknown members are skipped whole, so the stream stays aligned on the next
                    // member hash.
                    unarchived.skipAny();
                    continue;
                }
                Class fieldType = f.getType();
                f.setAccessible(true);
                if (fieldType == String.class) {
                    String value = unarchived.readString();
                    f.set(obj, value);
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    boolean value = unarchived.readBoolean();
                    f.set(obj, value);
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    // Numbers arrive as doubles and are narrowed by a cast: 3.9 becomes 3, and
                    // values beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
                    int value = (int) unarchived.readDouble();
                    f.set(obj, value);
                } else if (fieldType == long.class || fieldType == Long.class) {
                    long value = (long) unarchived.readDouble();
                    f.set(obj, value);
                } else if (fieldType == float.class || fieldType == Float.class) {
                    // The cast rounds to the nearest float, so large or very precise doubles lose
                    // digits.
                    float value = (float) unarchived.readDouble();
                    f.set(obj, value);
                } else if (fieldType == double.class || fieldType == Double.class) {
                    double value = unarchived.readDouble();
                    f.set(obj, value);
                } else if (fieldType == double[].class) {
                    double[] value = unarchived.readDoubleArray();
                    // A null or empty array leaves the field at its initial value, so it stays
                    // null unless the class sets a default.
                    if (value != null && value.length != 0) {
                        f.set(obj, value);
                    }
                } else if (fieldType == Double[].class) {
                    // Boxed arrays are read as primitive arrays and copied into the wrapper type
                    // element by element.
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        Double[] doubleArray = new Double[value.length];
                        for (int i = 0; i < value.length; i++) {
                            doubleArray[i] = (Double) value[i];
                        }
                        f.set(obj, doubleArray);
                    }
                } else if (fieldType == boolean[].class) {
                    boolean[] value = unarchived.readBoolArray();
                    if (value != null && value.length != 0) {
                        f.set(obj, value);
                    }
                } else if (fieldType == Boolean[].class) {
                    boolean[] value = unarchived.readBoolArray();
                    if (value != null && value.length != 0) {
                       Boolean[] booleanArray = new Boolean[value.length];
                       for (int i = 0; i < booleanArray.length; i++) {
                           booleanArray[i] = (Boolean)value[i];
                       }
                       f.set(obj, booleanArray);
                    }
                } else if (fieldType == String[].class) {
                    String[] value = unarchived.readStringArray();
                    if (value != null && value.length != 0) {
                        f.set(obj, value);
                    }
                } else if (fieldType == int[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        int[] intArray = new int[value.length];
                        for (int i = 0; i < value.length; i++) {
                            // Each element is truncated toward zero, so 2.7 becomes 2 and -2.7
                            // becomes -2.
                            intArray[i] = (int) value[i];
                        }
                        f.set(obj, intArray);
                    }
                } else if (fieldType == Integer[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        Integer[] intArray = new Integer[value.length];
                        for (int i = 0; i < value.length; i++) {
                            intArray[i] = (int) value[i];
                        }
                        f.set(obj, intArray);
                    }
                } else if (fieldType == float[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        float[] floatArray = new float[value.length];
                        for (int i = 0; i < value.length; i++) {
                            floatArray[i] = (float) value[i];
                        }
                        f.set(obj, floatArray);
                    }
                } else if (fieldType == Float[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        Float[] floatArray = new Float[value.length];
                        for (int i = 0; i < value.length; i++) {
                            floatArray[i] = (float) value[i];
                        }
                        f.set(obj, floatArray);
                    }
                } else if (fieldType == long[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        long[] longArray = new long[value.length];
                        for (int i = 0; i < value.length; i++) {
                            // Doubles represent integers exactly only up to 2^53, so larger long
                            // values arrive already rounded.
                            longArray[i] = (long) value[i];
                        }
                        f.set(obj, longArray);
                    }
                } else if (fieldType == Long[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        Long[] longArray = new Long[value.length];
                        for (int i = 0; i < value.length; i++) {
                            longArray[i] = (long) value[i];
                        }
                        f.set(obj, longArray);
                    }
                } else if (fieldType.isArray()) {
                    Class componentType = fieldType.getComponentType();
                    byte type = unarchived.peek();
                    Object result = null;
                    if (type == 'N') {
                        result = Array.newInstance(componentType, 0);
                    } else if (type == 'A') {
                        int len = unarchived.readMemberHash16();
                        result = Array.newInstance(componentType, len);
                        for (int i = 0; i < len; i++) {
                            Array.set(result, i, ModuleRegistry.decode(unarchived, componentType));
                        }
                    }
                    f.set(obj, result);
                } else {
                    // Any remaining field type, such as a nested PCSModel class, is decoded
                    // recursively; tags other than N, A or O give null.
                    f.set(obj, ModuleRegistry.decode(unarchived, fieldType));
                }
            }
        } catch (Exception e) {
            // One failed field, such as a type mismatch in f.set, discards the whole object rather
            // than just that field.
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }
}
