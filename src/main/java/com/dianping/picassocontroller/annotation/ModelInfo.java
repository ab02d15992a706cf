/*
 * Decodes Picasso model objects from an Unarchived stream into instances of a Java class by
 * reflection. The constructor builds a lookup table from each public field to a 16-bit key derived
 * from the hash of its name or its PCSField name. transform reads member keys one at a time, finds
 * the matching field and reads a value according to the field's declared type. Scalars, primitive
 * and boxed arrays, arrays of arrays and nested models are handled, the last two through
 * PicassoModuleUtil.decodePCSModel. Members with no matching field are skipped so decoding can
 * continue. The table is built once per instance and reused by every transform call.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.Unarchived;
import com.meituan.android.paladin.b;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ModelInfo<T> {
    /**
     * Keys are the low 16 bits of String.hashCode. Two field names whose hashes share those bits
     * collide, and the field put later in getFields order replaces the earlier one.
     */
    private SparseArray<Field> fields = new SparseArray<Field>();
    private Class<T> clazz;

    static {
        b.a("b65ce599693449a5b0e34478d2176000");
    }


    public ModelInfo(Class<T> clz) {

        // getFields returns only public fields, including inherited public ones. Non-public fields
        // are never decoded.
        Field[] fields1 = clz.getFields();

        for (Field field : fields1) {
            String fieldName = field.getName();
            // Example: "id".hashCode() is 105*31+100 = 3355, and 3355 & 0xFFFF stays 3355.
            int hash16 = fieldName.hashCode() & 0xFFFF;

            // Ignored fields never enter the table, so incoming members with their key are skipped
            // in transform.
            PCSIgnored ignored = field.getAnnotation(PCSIgnored.class);
            if (ignored != null) {
                continue;
            }

            PCSField annotation = field.getAnnotation(PCSField.class);
            // A non-empty PCSField name replaces the Java field name as the hash source. The
            // stream must then use that name for the member.
            if (annotation != null && !TextUtils.isEmpty(annotation.name())) {
                hash16 = annotation.name().hashCode() & 0xFFFF;
            }
            fields.put(hash16, field);
        }

        this.clazz = clz;
    }


    /**
     * Needs a no-arg constructor on T. Any exception is printed and swallowed. The caller then
     * gets null.
     */
    public T transform(Unarchived unarchived) {
        T ret = null;
        try {
            ret = clazz.newInstance();

            while (true) {
                // A key of zero or below marks the end of the object's members and stops the loop.
                int hash16 = unarchived.readMemberHash16();
                if (hash16 <= 0) {
                    break;
                }
                Field field = fields.get(hash16);
                if (field == null) {
                    // The unknown member's value must still be consumed so the next read lands on
                    // the following member key.
                    unarchived.skipAny();
                    continue;
                }

                Class fieldType = field.getType();
                // Needed for public fields of a class that is not itself public, where reflection
                // would otherwise refuse the set.
                field.setAccessible(true);
                if (fieldType == String.class) {
                    String fieldValue = unarchived.readString();
                    field.set(ret, fieldValue);
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    boolean fieldValue = unarchived.readBoolean();
                    field.set(ret, fieldValue);
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    // Numbers arrive as doubles. The cast truncates toward zero, e.g. 2.9 becomes
                    // 2 and -2.9 becomes -2, and values beyond int range saturate at
                    // Integer.MIN_VALUE or MAX_VALUE.
                    int fieldValue = (int) unarchived.readDouble();
                    field.set(ret, fieldValue);
                } else if (fieldType == long.class || fieldType == Long.class) {
                    // The same truncation and saturation apply to long.
                    long fieldValue = (long) unarchived.readDouble();
                    field.set(ret, fieldValue);
                } else if (fieldType == float.class || fieldType == Float.class) {
                    // Narrowing to float may lose precision, e.g. 0.1 becomes the nearest float.
                    float fieldValue = (float) unarchived.readDouble();
                    field.set(ret, fieldValue);
                } else if (fieldType == double.class || fieldType == Double.class) {
                    double fieldValue = unarchived.readDouble();
                    field.set(ret, fieldValue);
                } else if (fieldType == double[].class) {
                    double[] fieldValue = unarchived.readDoubleArray();
                    // A null or empty array leaves the field at whatever value the no-arg
                    // constructor gave it.
                    if ((fieldValue != null && fieldValue.length != 0)) {
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == Double[].class) {
                    double[] fieldValue = unarchived.readDoubleArray();
                    if (fieldValue != null && fieldValue.length != 0) {
                        // Each double is boxed so the value fits a Double[] field.
                        Double[] value = new Double[fieldValue.length];
                        for (int i = 0; i < fieldValue.length; i++) {
                            value[i] = fieldValue[i];
                        }
                        // The cast to Object makes field.set receive the array as a single value
                        // rather than as varargs.
                        field.set(ret, (Object) value);
                    }
                } else if (fieldType == boolean[].class) {
                    boolean[] fieldValue = unarchived.readBoolArray();
                    if (fieldValue != null && fieldValue.length != 0) {
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == Boolean[].class) {
                    boolean[] fieldValue = unarchived.readBoolArray();
                    if (fieldValue != null && fieldValue.length != 0) {
                        Boolean[] value = new Boolean[fieldValue.length];
                        for (int i = 0; i < value.length; i++) {
                            value[i] = fieldValue[i];
                        }
                        field.set(ret, value);
                    }
                } else if (fieldType == String[].class) {
                    String[] fieldValue = unarchived.readStringArray();

                    if (fieldValue != null && fieldValue.length != 0) {
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == int[].class) {
                    // Elements are read as doubles and truncated to int, e.g. [1.7, 2.0] becomes
                    // [1, 2].
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        int[] fieldValue = new int[value.length];
                        for (int i = 0; i < value.length; i++) {
                            fieldValue[i] = (int) value[i];
                        }
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == Integer[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        Integer[] fieldValue = new Integer[value.length];
                        for (int i = 0; i < value.length; i++) {
                            fieldValue[i] = (int) value[i];
                        }
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == float[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        float[] fieldValue = new float[value.length];
                        for (int i = 0; i < value.length; i++) {
                            fieldValue[i] = (float) value[i];
                        }
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == Float[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        Float[] fieldValue = new Float[value.length];
                        for (int i = 0; i < value.length; i++) {
                            fieldValue[i] = (float) value[i];
                        }
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == long[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        long[] fieldValue = new long[value.length];
                        for (int i = 0; i < value.length; i++) {
                            fieldValue[i] = (long) value[i];
                        }
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType == Long[].class) {
                    double[] value = unarchived.readDoubleArray();
                    if (value != null && value.length != 0) {
                        Long[] fieldValue = new Long[value.length];
                        for (int i = 0; i < value.length; i++) {
                            fieldValue[i] = (long) value[i];
                        }
                        field.set(ret, fieldValue);
                    }
                } else if (fieldType.isArray()) {
                    Class itemType = fieldType.getComponentType();

                    byte peek = unarchived.peek();
                    Object itemObjs = null;
                    // 'A'：数组
                    if (peek == 65) {

                        // The element count for the outer array is taken from readMemberHash16.
                        int itemCount = unarchived.readMemberHash16();
                        // The outer array uses the declared component type, so each element set
                        // below must match that type.
                        itemObjs = Array.newInstance(itemType, itemCount);
                        for (int i = 0; i < itemCount; i++) {

                            if (itemType == String[].class) {
                                String[] obj = unarchived.readStringArray();
                                Array.set(itemObjs, i, obj);
                            } else if (itemType == double[].class) {
                                double[] obj = unarchived.readDoubleArray();
                                Array.set(itemObjs, i, obj);
                            } else if (itemType == Double[].class) {
                                // Nested helpers return null for an empty or null inner array, so
                                // that slot holds null rather than an empty array.
                                Double[] retValue = readDoubleArray(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else if (itemType == boolean[].class) {
                                boolean[] obj = unarchived.readBoolArray();
                                Array.set(itemObjs, i, obj);
                            } else if (itemType == Boolean[].class) {
                                Boolean[] retValue = readBooleanArray(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else if (itemType == int[].class) {
                                int[] retValue = readIntArray(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else if (itemType == Integer[].class) {
                                Integer[] retValue = readIntegerArray(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else if (itemType == float[].class) {
                                float[] retValue = readFloatArray(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else if (itemType == Float[].class) {
                                Float[] retValue = readFloatArray2(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else if (itemType == long[].class) {
                                long[] retValue = readLongArray(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else if (itemType == Long[].class) {
                                Long[] retValue = readLongArray2(unarchived);
                                Array.set(itemObjs, i, retValue);
                            } else {

                                // Elements of any other type are decoded as nested models of the
                                // component class.
                                Object obj = PicassoModuleUtil.decodePCSModel(unarchived, itemType);
                                Array.set(itemObjs, i, obj);
                            }
                        }
                    } else if (peek == 78) {
                        // 'N'：空值，使用空数组
                        itemObjs = Array.newInstance(itemType, 0);
                    }
                    // If the marker is neither 'A' nor 'N', itemObjs stays null and the field is
                    // set to null.
                    field.set(ret, itemObjs);
                } else {
                    // Any remaining field type is treated as a nested model and decoded
                    // recursively with its declared class.
                    field.set(ret, PicassoModuleUtil.decodePCSModel(unarchived, field.getType()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Boxes each element of a double array. It returns null when the stream gives null or an empty
     * array.
     */
    private Double[] readDoubleArray(Unarchived unarchived) throws Exception {
        Double[] retValue = null;
        double[] obj = unarchived.readDoubleArray();
        if (obj != null && obj.length != 0) {
            retValue = new Double[obj.length];
            for (int j = 0; j < obj.length; j++) {
                retValue[j] = (obj[j]);
            }
        }

        return retValue;
    }

    /**
     * Boxes each boolean. Null or empty input yields null.
     */
    private Boolean[] readBooleanArray(Unarchived unarchived) throws Exception {
        Boolean[] retValue = null;
        boolean[] obj = unarchived.readBoolArray();
        if (obj != null && obj.length != 0) {
            retValue = new Boolean[obj.length];

            for (int j = 0; j < retValue.length; j++) {
                retValue[j] = obj[j];
            }

        }
        return retValue;
    }

    /**
     * Truncates each double toward zero, e.g. 3.9 becomes 3. Null or empty input yields null.
     */
    private int[] readIntArray(Unarchived unarchived) throws Exception {
        int[] retValue = null;
        double[] obj = unarchived.readDoubleArray();
        if (obj != null && obj.length != 0) {
            retValue = new int[obj.length];
            for (int j = 0; j < obj.length; j++) {
                retValue[j] = (int) obj[j];
            }
        }
        return retValue;
    }

    /**
     * Same truncation as readIntArray, but produces boxed Integer elements.
     */
    private Integer[] readIntegerArray(Unarchived unarchived) throws Exception {
        Integer[] retValue = null;
        double[] obj = unarchived.readDoubleArray();
        if (obj != null && obj.length != 0) {
            retValue = new Integer[obj.length];
            for (int j = 0; j < obj.length; j++) {
                retValue[j] = (int) obj[j];
            }
        }
        return retValue;
    }

    /**
     * Narrows each double to float. Null or empty input yields null.
     */
    private float[] readFloatArray(Unarchived unarchived) throws Exception {
        float[] retValue = null;
        double[] obj = unarchived.readDoubleArray();
        if (obj != null && obj.length != 0) {
            retValue = new float[obj.length];
            for (int j = 0; j < obj.length; j++) {
                retValue[j] = (float) obj[j];
            }
        }
        return retValue;
    }

    /**
     * Boxed counterpart of readFloatArray, with the same null rule.
     */
    private Float[] readFloatArray2(Unarchived unarchived) throws Exception {
        Float[] retValue = null;
        double[] obj = unarchived.readDoubleArray();
        if (obj != null && obj.length != 0) {
            retValue = new Float[obj.length];
            for (int j = 0; j < obj.length; j++) {
                retValue[j] = (float) obj[j];
            }
        }
        return retValue;
    }

    /**
     * Truncates each double to long, saturating at the long limits. Null or empty input yields
     * null.
     */
    private long[] readLongArray(Unarchived unarchived) throws Exception {
        long[] retValue = null;
        double[] obj = unarchived.readDoubleArray();
        if (obj != null && obj.length != 0) {
            retValue = new long[obj.length];
            for (int j = 0; j < obj.length; j++) {
                retValue[j] = (long) obj[j];
            }
        }
        return retValue;
    }

    /**
     * Boxed counterpart of readLongArray, with the same null rule.
     */
    private Long[] readLongArray2(Unarchived unarchived) throws Exception {
        Long[] retValue = null;
        double[] obj = unarchived.readDoubleArray();
        if (obj != null && obj.length != 0) {
            retValue = new Long[obj.length];
            for (int j = 0; j < obj.length; j++) {
                retValue[j] = (long) obj[j];
            }
        }
        return retValue;
    }

}
