/*
 * Reflection helpers that read and write fields, find and call methods, and find and call
 * constructors regardless of access modifiers. Field and method lookups use the given class, or
 * the instance's runtime class when none is given, and see only members declared on that exact
 * class. invokeMethodWithClass and newInstance turn their arguments into runtime classes and pass
 * them to getMethod or getConstructor. Those match each parameter by identity, by isClassEquals'
 * wrapper-to-primitive pairing, or by assignability, and the caller then makes the result
 * accessible and calls it.
 */
package com.meituan.android.mrn.util;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 获取内部成员变量，调用内部方法的工具类
 */
public class ReflectUtil {

  static {
    b.a("ed4fb998fa19811b520784e11e14fd5e");
  }

  /**
   * 从ClassLoader中根据className获得Class
   * @param className 类名
   * @param defValue 一般传null即可，也可以特殊需求传Class对象做为默认值
   * @return Class | null
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> getClass(String className, Class<T> defValue) {
    // Any Throwable from loading or initializing the class, including an unknown name, yields
    // defValue, as does an empty or null name.
    if (!TextUtils.isEmpty(className)) {
      try {
        return (Class<T>) Class.forName(className);
      } catch (Throwable e) {

      }
    }
    return defValue;
  }

  /**
   *
   * @param instance 任意实例对象
   * @param fieldName 变量属性名
   * @param value 需要赋值的值
   * @throws Exception
   */
  public static void setInternalState(Object instance, String fieldName, Object value)
      throws Exception {
    setInternalState(null, instance, fieldName, value);
  }

  /**
   *
   * @param clazz 声明该属性的类，为null时使用instance的类
   * @param instance 任意实例对象
   * @param fieldName 变量属性名
   * @param value 需要赋值的值
   * @throws Exception
   */
  public static void setInternalState(final Class<?> clazz, final Object instance, final String fieldName,
      final Object value)
      throws Exception {
    // A null clazz means the instance's own class. Because getDeclaredField ignores inherited
    // fields, pass the superclass explicitly for a field declared there, or pass clazz with a null
    // instance for a static field.
    final Class<?> classWhereFieldIsDeclared = (clazz == null && instance != null)
        ? instance.getClass()
        : clazz;
    final Field field = classWhereFieldIsDeclared.getDeclaredField(fieldName);
    field.setAccessible(true); // make private fields accessible
    field.set(instance, value);
  }


  /**
   *
   * @param instance 任意实例对象
   * @param fieldName 变量属性名
   * @param <T>
   * @return 对应属性的实例
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public static <T> T getInternalState(Object instance, String fieldName) throws Exception {
    return (T) getInternalState(null, instance, fieldName);
  }

  /**
   *
   * @param c 声明该属性的类，为null时使用instance的类
   * @param instance 任意实例对象
   * @param fieldName 变量属性名
   * @param <T>
   * @return 对应属性的实例
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public static <T> T getInternalState(Class<?> c, Object instance, String fieldName)
      throws Exception {
    // Same class choice and declared-only lookup as setInternalState; a primitive field comes back
    // boxed, and the unchecked cast to T fails only where the caller uses the value.
    final Class<?> classWhereFieldIsDeclared = (c == null && instance != null)
        ? instance.getClass()
        : c;
    final Field f = classWhereFieldIsDeclared.getDeclaredField(fieldName);
    f.setAccessible(true);
    return (T) f.get(instance);
  }

  /**
   * 获得成员方法
   * @param clazz 成员方法所属类
   * @param methodName 成员方法名
   * @param parameterTypes 参数类型
   * @return Method
   * @throws Exception
   */
  public static Method getMethod(final Class<?> clazz, final String methodName,
      final Class<?>... parameterTypes) throws Exception {
    if (clazz == null) {
      throw new IllegalArgumentException("type cannot be null");
    }
    Method methodF = null;

    // With no parameter types the lookup is an exact no-argument getDeclaredMethod, which throws
    // NoSuchMethodException itself when the method is absent.
    if (parameterTypes.length == 0) {
      methodF = clazz.getDeclaredMethod(methodName);
    } else {
      for (Method method : clazz.getDeclaredMethods()) {

        int mached = 0;
        Class<?>[] methodParamTypes = method.getParameterTypes();
        if (method.getName().equals(methodName)
                && methodParamTypes.length == parameterTypes.length) {

          // The loop stops at the first parameter that fails, so mached equals the arity only when
          // all of them match; for example, types {Integer} match foo(int) through isClassEquals
          // and foo(Object) through isAssignableFrom.
          for (int i = 0; i < parameterTypes.length && (isClassEquals(methodParamTypes[i], parameterTypes[i]) || methodParamTypes[i].isAssignableFrom(parameterTypes[i])); i++) {

              mached++;

          }

          // The first match in getDeclaredMethods order is taken; that order is unspecified, so
          // when several overloads fit, which one wins is not fixed.
          if (mached == parameterTypes.length) {
            methodF = method;
            break;
          }
        }
      }
    }

    if (methodF == null) {
      // Types {Integer.class} become the message text "foo(class java.lang.Integer)".
      String parameters = Arrays.toString(parameterTypes).replace("[", "(").replace("]", ")");
      throw new NoSuchMethodException(methodName + parameters);
    }
    return methodF;
  }

  /**
   * A wrapper and its primitive count as equal in either direction, for Integer, Float, Long,
   * Byte, Double, Boolean, Short and Character.
   */
  private static boolean isClassEquals(Class<?> clazz, Class<?> clazz2) {
    if (clazz == clazz2) {
      return true;
    }

    if ((clazz == Integer.class && clazz2 == int.class)||(clazz2 == Integer.class && clazz == int.class)) {
      return true;
    }

    if ((clazz == Float.class && clazz2 == float.class)||(clazz2 == Float.class && clazz == float.class)) {
      return true;
    }

    if ((clazz == Long.class && clazz2 == long.class)||(clazz2 == Long.class && clazz == long.class)) {
      return true;
    }

    if ((clazz == Byte.class && clazz2 == byte.class)||(clazz2 == Byte.class && clazz == byte.class)) {
      return true;
    }
    if ((clazz == Double.class && clazz2 == double.class)||(clazz2 == Double.class && clazz == double.class)) {
      return true;
    }
    if ((clazz == Boolean.class && clazz2 == boolean.class)||(clazz2 == Boolean.class && clazz == boolean.class)) {
      return true;
    }
    if ((clazz == Short.class && clazz2 == short.class)||(clazz2 == Short.class && clazz == short.class)) {
      return true;
    }
    if ((clazz == Character.class && clazz2 == char.class)||(clazz2 == Character.class && clazz == char.class)) {
      return true;
    }

    return false;
  }

  /**
   * @param instance 目标实例
   * @param methodName 方法名
   * @param parameters 参数列表
   * @return 返回结果
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public static <T> T invokeMethod(Object instance, String methodName, Object... parameters)
      throws Exception {
    return (T) invokeMethodWithClass(null, instance, methodName, parameters);
  }

  /**
   *
   * @param cls 该实例所属的类
   * @param instance 目标实例
   * @param methodName 方法名
   * @param parameters 参数列表
   * @return 返回结果
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public static <T> T invokeMethodWithClass(final Class<?> cls, Object instance, String methodName,
      Object... parameters) throws Exception {

    final Class<?> classWhereFieldIsDeclared = (cls == null && instance != null)
        ? instance.getClass()
        : cls;

    // Each argument's runtime class is used, so every argument must be non-null, and a primitive
    // passed through the varargs arrives boxed, which isClassEquals lets match a primitive
    // parameter.
    Class<?>[] parameterTypes = new Class[parameters.length];
    for (int i = 0; i < parameterTypes.length; i++) {
      parameterTypes[i] = parameters[i].getClass();
    }

    Method m = getMethod(classWhereFieldIsDeclared, methodName, parameterTypes);
    m.setAccessible(true);
    // Method.invoke unboxes wrappers for primitive parameters; an exception thrown by the target
    // arrives wrapped in InvocationTargetException.
    return (T) m.invoke(instance, parameters);
  }

  /**
   * 获得构造函数
   *
   * @param cls    构造函数所属的类
   * @param types 形参类型数组
   * @param <T>    构造函数数据类型
   * @return 根据给定的形参类型，获得构造函数
   * @throws NoSuchMethodException
   */
  @SuppressWarnings("unchecked")
  public static <T> Constructor<T> getConstructor(final Class<T> cls, final Class<?>... types)
      throws NoSuchMethodException {
    if (cls == null) {
      throw new IllegalArgumentException("type cannot be null");
    }
    Constructor<T> constructor = null;

    // With no types only a public no-argument constructor is found, whereas the typed search below
    // also sees non-public ones.
    if (types.length == 0) {
      constructor = cls.getConstructor();
    } else {
      for (Constructor<?> item : cls.getDeclaredConstructors()) {

        Class<?>[] constructorParamTypes = item.getParameterTypes();
        int mached = 0;
        if (constructorParamTypes.length == types.length) {
          // Same first-failure stop and matching as getMethod, with the argument type as
          // isClassEquals' first operand, which makes no difference because that check is
          // symmetric.
          for (int i = 0; i < types.length && (isClassEquals(types[i], constructorParamTypes[i]) || constructorParamTypes[i].isAssignableFrom(types[i])); i++) {

              mached++;

          }
          if (mached == types.length) {
            constructor = (Constructor<T>) item;
            break;
          }
        }
      }
    }

    if (constructor == null) {
      String parameters = Arrays.toString(types).replace("[", "(").replace("]", ")");
      throw new NoSuchMethodException(cls.getCanonicalName() + parameters);
    }
    return constructor;
  }

  /**
   * 通过构造函数创建实例
   * @param classToInstantiate
   * @param parameters
   * @param <T>
   * @return
   * @throws Exception
   */
  public static <T> T newInstance(
          final Class<T> classToInstantiate,
          final Object... parameters)
          throws Exception {
    if (classToInstantiate == null) {
      throw new IllegalArgumentException("classToInstantiate cannot be null");
    }
    // As in invokeMethodWithClass, arguments must be non-null because their runtime classes select
    // the constructor.
    Class<?>[] parameterTypes = new Class[parameters.length];
    for (int i = 0; i < parameterTypes.length; i++) {
      parameterTypes[i] = parameters[i].getClass();
    }

    Constructor<T> ctor = getConstructor(classToInstantiate, parameterTypes);
    // setAccessible lets non-public constructors found by the typed search be called.
    ctor.setAccessible(true);
    return ctor.newInstance(parameters);
  }
}
