/*
 * Builds objects of a class from an Unarchived stream by reflection instead of a hand-written
 * readExtraProperty. The constructor maps each public, non-PCSIgnored field to a 16-bit key taken
 * from the hash of its name or its PCSField name, and decode reads member keys until a
 * non-positive one, setting the matching field from a value read according to the field's type.
 * Unknown keys are skipped, primitive and boxed arrays arrive as double or bool arrays and are
 * converted element by element, and other types go to BridgeInvoker.invoke. Any exception makes
 * decode return null.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.Unarchived;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ReflectiveDecoder<T> {
  /**
   * Keyed by the low 16 bits of a field name's hash.
   */
  private SparseArray<Field> fieldMap = new SparseArray<>();
  private Class<T> targetClass;

  static {
    com.meituan.android.paladin.b.a("b65ce599693449a5b0e34478d2176000");
  }

  public ReflectiveDecoder(Class<T> clazz) {
    // getFields returns only public fields, inherited ones included, so private or protected
    // fields are never decoded.
    Field[] fields = clazz.getFields();
    for (Field field : fields) {
      // Masking keeps the low 16 bits: a hashCode of 0x12345678 gives key 0x5678. Names sharing
      // those bits share a key, and the field put later replaces the earlier one.
      int idx = field.getName().hashCode() & 0x0000FFFF;
      if(field.getAnnotation(PCSIgnored.class) == null) {
        PCSField pcsField = field.getAnnotation(PCSField.class);
        // A non-empty PCSField name overrides the Java name; an empty one keeps the key computed
        // above.
        if(pcsField != null && !TextUtils.isEmpty(pcsField.name())){
          idx = pcsField.name().hashCode() & 0x0000FFFF;
        }
        fieldMap.put(idx, field);
      }
    }
    this.targetClass = clazz;
  }

  /**
   * Creates the instance through the no-argument constructor, so the target class needs an
   * accessible one, then fills it member by member; fields absent from the stream keep the values
   * the constructor gave them.
   */
  public T decode(Unarchived unarchived) {
    T result = null;
    try {
      result = targetClass.newInstance();
      int member;
      // A key of 0 or below ends the object; other keys are looked up against the 16-bit values
      // stored in fieldMap.
      while ((member = unarchived.readMemberHash16()) > 0) {
        Field field = fieldMap.get(member);
        if (field == null) {
          // An unmatched key has its value passed over with skipAny before the next key is read.
          unarchived.skipAny();
        } else {
          Class<?> memberType = field.getType();
          field.setAccessible(true);
          if (memberType == String.class) {
            field.set(result, unarchived.readString());
          } else if (memberType == boolean.class || memberType == Boolean.class) {
            field.set(result, unarchived.readBoolean());
          } else if (memberType == int.class || memberType == Integer.class) {
            // Numbers are always read as doubles and narrowed by cast: 3.7 becomes 3, and values
            // past the int range saturate at Integer.MAX_VALUE or Integer.MIN_VALUE.
            field.set(result, (int) unarchived.readDouble());
          } else if (memberType == long.class || memberType == Long.class) {
            // Doubles hold integers exactly only up to 2^53, so larger long values may not arrive
            // exactly.
            field.set(result, (long) unarchived.readDouble());
          } else if (memberType == float.class || memberType == Float.class) {
            field.set(result, (float) unarchived.readDouble());
          } else if (memberType == double.class || memberType == Double.class) {
            field.set(result, unarchived.readDouble());
          } else if (memberType == double[].class) {
            double[] doubleArray = unarchived.readDoubleArray();
            if (doubleArray != null && doubleArray.length != 0) {
              field.set(result, doubleArray);
            }
          } else if (memberType == Double[].class) {
            // Boxed arrays are read as primitive arrays and copied into a new boxed array element
            // by element.
            double[] tmpDoubleArray = unarchived.readDoubleArray();
            if (tmpDoubleArray != null && tmpDoubleArray.length != 0) {
              Double[] doubleArray = new Double[tmpDoubleArray.length];
              for (int i = 0; i < tmpDoubleArray.length; i++) {
                doubleArray[i] = tmpDoubleArray[i];
              }
              field.set(result, doubleArray);
            }
          } else if (memberType == boolean[].class) {
            boolean[] boolArray = unarchived.readBoolArray();
            if (boolArray != null && boolArray.length != 0) {
              field.set(result, boolArray);
            }
          } else if (memberType == Boolean[].class) {
            boolean[] tmpBoolArray = unarchived.readBoolArray();
            if (tmpBoolArray != null && tmpBoolArray.length != 0) {
              Boolean[] boolArray = new Boolean[tmpBoolArray.length];
              for (int i = 0; i < tmpBoolArray.length; i++) {
                boolArray[i] = tmpBoolArray[i];
              }
              field.set(result, boolArray);
            }
          } else if (memberType == String[].class) {
            String[] strArray = unarchived.readStringArray();
            if (strArray != null && strArray.length != 0) {
              field.set(result, strArray);
            }
          } else if (memberType == int[].class) {
            double[] tmpIntArray = unarchived.readDoubleArray();
            if (tmpIntArray != null && tmpIntArray.length != 0) {
              int[] intArray = new int[tmpIntArray.length];
              for (int i = 0; i < tmpIntArray.length; i++) {
                intArray[i] = (int) tmpIntArray[i];
              }
              field.set(result, intArray);
            }
          } else if (memberType == Integer[].class) {
            double[] tmpIntArray = unarchived.readDoubleArray();
            if (tmpIntArray != null && tmpIntArray.length != 0) {
              Integer[] intArray = new Integer[tmpIntArray.length];
              for (int i = 0; i < tmpIntArray.length; i++) {
                intArray[i] = (int) tmpIntArray[i];
              }
              field.set(result, intArray);
            }
          } else if (memberType == float[].class) {
            double[] tmpFloatArray = unarchived.readDoubleArray();
            if (tmpFloatArray != null && tmpFloatArray.length != 0) {
              float[] floatArray = new float[tmpFloatArray.length];
              for (int i = 0; i < tmpFloatArray.length; i++) {
                floatArray[i] = (float) tmpFloatArray[i];
              }
              field.set(result, floatArray);
            }
          } else if (memberType == Float[].class) {
            double[] tmpFloatArray = unarchived.readDoubleArray();
            if (tmpFloatArray != null && tmpFloatArray.length != 0) {
              Float[] floatArray = new Float[tmpFloatArray.length];
              for (int i = 0; i < tmpFloatArray.length; i++) {
                floatArray[i] = (float) tmpFloatArray[i];
              }
              field.set(result, floatArray);
            }
          } else if (memberType == long[].class) {
            double[] tmpLongArray = unarchived.readDoubleArray();
            if (tmpLongArray != null && tmpLongArray.length != 0) {
              long[] longArray = new long[tmpLongArray.length];
              for (int i = 0; i < tmpLongArray.length; i++) {
                longArray[i] = (long) tmpLongArray[i];
              }
              field.set(result, longArray);
            }
          } else if (memberType == Long[].class) {
            double[] tmpLongArray = unarchived.readDoubleArray();
            if (tmpLongArray != null && tmpLongArray.length != 0) {
              Long[] longArray = new Long[tmpLongArray.length];
              for (int i = 0; i < tmpLongArray.length; i++) {
                longArray[i] = (long) tmpLongArray[i];
              }
              field.set(result, longArray);
            }
          } else if (memberType.isArray()) {
            Class<?> componentClass = memberType.getComponentType();
            Object memberValue = null;
            int w = unarchived.peek();
            // 'N' marks a null value, 'A' an array
            if (w == 78) {
              // A null marker yields an empty array of the component type rather than null.
              memberValue = Array.newInstance(componentClass, 0);
            } else if (w == 65) {
              // The element count comes from readMemberHash16, and each element is then decoded by
              // the component type in order.
              int arrayLength = unarchived.readMemberHash16();
              memberValue = Array.newInstance(componentClass, arrayLength);
              for (int i = 0; i < arrayLength; i++) {
                // Boxed and converted inner arrays go through the helpers below, which return null
                // for a missing or empty inner array, so such an element becomes null rather than
                // an empty array.
                if (componentClass == String[].class) {
                  Array.set(memberValue, i, unarchived.readStringArray());
                } else if (componentClass == double[].class) {
                  Array.set(memberValue, i, unarchived.readDoubleArray());
                } else if (componentClass == Double[].class) {
                  Array.set(memberValue, i, decodeDoubleBoxes(unarchived));
                } else if (componentClass == boolean[].class) {
                  Array.set(memberValue, i, unarchived.readBoolArray());
                } else if (componentClass == Boolean[].class) {
                  Array.set(memberValue, i, decodeBoolBoxes(unarchived));
                } else if (componentClass == int[].class) {
                  Array.set(memberValue, i, decodeIntArray(unarchived));
                } else if (componentClass == Integer[].class) {
                  Array.set(memberValue, i, decodeIntBoxes(unarchived));
                } else if (componentClass == float[].class) {
                  Array.set(memberValue, i, decodeFloatArray(unarchived));
                } else if (componentClass == Float[].class) {
                  Array.set(memberValue, i, decodeFloatBoxes(unarchived));
                } else if (componentClass == long[].class) {
                  Array.set(memberValue, i, decodeLongArray(unarchived));
                } else if (componentClass == Long[].class) {
                  Array.set(memberValue, i, decodeLongBoxes(unarchived));
                } else {
                  // Any other component type is decoded element by element by BridgeInvoker.invoke
                  // with the component class.
                  Array.set(memberValue, i, BridgeInvoker.invoke(unarchived, componentClass));
                }
              }
            }
            // With a marker other than null or array, memberValue is still null and the field is
            // set to null.
            field.set(result, memberValue);
          } else {
            // Non-array types outside the list above are handed to BridgeInvoker.invoke with the
            // field type.
            field.set(result, BridgeInvoker.invoke(unarchived, memberType));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  /**
   * Helpers for inner arrays: each reads one array, returns null when it is missing or empty, and
   * otherwise converts it element by element with the same casts as the top-level cases.
   */
  private Double[] decodeDoubleBoxes(Unarchived unarchived) throws Exception {
    Double[] doubleBoxes = null;
    double[] doubleArray = unarchived.readDoubleArray();
    if (doubleArray != null && doubleArray.length != 0) {
      doubleBoxes = new Double[doubleArray.length];
      for (int i = 0; i < doubleArray.length; i++) {
        doubleBoxes[i] = doubleArray[i];
      }
    }
    return doubleBoxes;
  }

  private Boolean[] decodeBoolBoxes(Unarchived unarchived) throws Exception {
    Boolean[] boolBoxes = null;
    boolean[] boolArray = unarchived.readBoolArray();
    if (boolArray != null && boolArray.length != 0) {
      boolBoxes = new Boolean[boolArray.length];
      for (int i = 0; i < boolArray.length; i++) {
        boolBoxes[i] = boolArray[i];
      }
    }
    return boolBoxes;
  }

  /**
   * The int cast truncates, so an inner value of 2.5 becomes 2 and -2.5 becomes -2.
   */
  private int[] decodeIntArray(Unarchived unarchived) throws Exception {
    int[] intArray = null;
    double[] doubleArray = unarchived.readDoubleArray();
    if (doubleArray != null && doubleArray.length != 0) {
      intArray = new int[doubleArray.length];
      for (int i = 0; i < doubleArray.length; i++) {
        intArray[i] = (int) doubleArray[i];
      }
    }
    return intArray;
  }

  private Integer[] decodeIntBoxes(Unarchived unarchived) throws Exception {
    Integer[] intBoxes = null;
    double[] doubleArray = unarchived.readDoubleArray();
    if (doubleArray != null && doubleArray.length != 0) {
      intBoxes = new Integer[doubleArray.length];
      for (int i = 0; i < doubleArray.length; i++) {
        intBoxes[i] = (int) doubleArray[i];
      }
    }
    return intBoxes;
  }

  private float[] decodeFloatArray(Unarchived unarchived) throws Exception {
    float[] floatArray = null;
    double[] doubleArray = unarchived.readDoubleArray();
    if (doubleArray != null && doubleArray.length != 0) {
      floatArray = new float[doubleArray.length];
      for (int i = 0; i < doubleArray.length; i++) {
        floatArray[i] = (float) doubleArray[i];
      }
    }
    return floatArray;
  }

  private Float[] decodeFloatBoxes(Unarchived unarchived) throws Exception {
    Float[] floatBoxes = null;
    double[] doubleArray = unarchived.readDoubleArray();
    if (doubleArray != null && doubleArray.length != 0) {
      floatBoxes = new Float[doubleArray.length];
      for (int i = 0; i < doubleArray.length; i++) {
        floatBoxes[i] = (float) doubleArray[i];
      }
    }
    return floatBoxes;
  }

  /**
   * Values above 2^53 may not convert exactly, as in the top-level long case.
   */
  private long[] decodeLongArray(Unarchived unarchived) throws Exception {
    long[] longArray = null;
    double[] doubleArray = unarchived.readDoubleArray();
    if (doubleArray != null && doubleArray.length != 0) {
      longArray = new long[doubleArray.length];
      for (int i = 0; i < doubleArray.length; i++) {
        longArray[i] = (long) doubleArray[i];
      }
    }
    return longArray;
  }

  private Long[] decodeLongBoxes(Unarchived unarchived) throws Exception {
    Long[] longBoxes = null;
    double[] doubleArray = unarchived.readDoubleArray();
    if (doubleArray != null && doubleArray.length != 0) {
      longBoxes = new Long[doubleArray.length];
      for (int i = 0; i < doubleArray.length; i++) {
        longBoxes[i] = (long) doubleArray[i];
      }
    }
    return longBoxes;
  }
}
