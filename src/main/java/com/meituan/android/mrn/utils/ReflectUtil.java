package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.meituan.android.mrn.engine.JSCallExceptionHandler;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class ReflectUtil {
  static {
    b.a("6e990d6b75b3288fc7f6b409804c50a9");
  }

  /**
   * Reads a private field by name. Returns null if the field is absent or unreadable.
   */
  public static List<JSBundleLoader> getJsBundleLoaders(CatalystInstanceImpl catalystInst) {
    try {
      Field mJSBundleHasLoadedField = catalystInst.getClass().getDeclaredField("mJSBundleHasLoaded");
      mJSBundleHasLoadedField.setAccessible(true);
      List<JSBundleLoader> list = (List<JSBundleLoader>) mJSBundleHasLoadedField.get(catalystInst);
      return list;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /** The JS exception reporter of the MRN instance that runs on the host, or null. */
  public static JSCallExceptionHandler getJSCallExceptionHandler(ReactInstanceManager reactInstanceManager) {
    if (reactInstanceManager != null) {
      for (MRNInstance instance : MRNInstancePool.getPool().getQueue()) {
        if (instance != null && instance.getReactInstanceManager() == reactInstanceManager) {
          return instance.getJSCallExceptionHandler();
        }
      }
    }
    return null;
  }

  /** Whether a root view shows the host's JS (React Native's private list of attached root views). */
  public static boolean hasAttachedRootView(ReactInstanceManager reactInstanceManager) {
    try {
      Collection<?> rootViews = getInternalState(reactInstanceManager, "mAttachedRootViews");
      return rootViews != null && !rootViews.isEmpty();
    } catch (Exception e) {
      return false;
    }
  }

  public static void setActivityToReactInstanceManager(Activity activity, ReactInstanceManager reactInstanceManager) {
    if (activity == null || reactInstanceManager == null) {
      return;
    }
    try {
      if (reactInstanceManager.getCurrentReactContext() != null) {
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        // The field is looked up on the superclass of the runtime context class and is stored as a
        // WeakReference. It does nothing when no context exists yet. Failures are logged, not
        // thrown.
        Field field = reactContext.getClass().getSuperclass().getDeclaredField("mCurrentActivity");
        field.setAccessible(true);
        field.set(reactContext, new WeakReference<Activity>(activity));
      }
    } catch (Throwable throwable) {
      MRNLogan.babel("setActivityToReactInstanceManager", throwable);
    }
  }

  /**
   * Covers public fields only, inherited ones included. Unreadable fields are left out of the map.
   */
  public static Map<String, Object> getAllFieldsValue(Class pojo, Object object) {
    if (pojo == null) {
      return null;
    }
    Field[] fields = pojo.getFields();
    Map<String, Object> res = new HashMap<>();
    for (Field f : fields) {
      try {
        Object obj = f.get(object);
        res.put(f.getName(), obj);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return res;
  }

  public static Map<String, Object> getAllMethodsResult(Class pojo, Object object) {
    return getAllMethodsResult(pojo, object, false);
  }

  /**
   * Every public no-argument method is invoked, inherited Object ones too. With stripBeforeGet,
   * "getClass" is stored under "Class". Methods that throw are left out of the map.
   */
  public static Map<String, Object> getAllMethodsResult(Class pojo, Object object, boolean stripBeforeGet) {
    if (pojo == null) {
      return null;
    }
    Method[] methods = pojo.getMethods();
    Map<String, Object> res = new HashMap<>();
    for (Method f : methods) {
      try {
        if (f.getParameterTypes().length <= 0) {
          Object obj = f.invoke(object);
          String key = f.getName();
          if (stripBeforeGet && key.startsWith("get")) {
            key = key.substring("get".length());
          }
          res.put(key, obj);
        }
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
    return res;
  }

  /**
   * Any failure to load the class, not only a missing one, falls back to defaultClazz.
   */
  public static <T> Class<T> getClass(String className, Class<T> defaultClazz) {
    Class<T> clazz = defaultClazz;
    if (!TextUtils.isEmpty(className)) {
      try {
        Class<?> tClazz = Class.forName(className);
        clazz = (Class<T>) tClazz;
      } catch (Throwable th) {
      }
    }
    return clazz;
  }

  /**
   * Set the value of a (possibly non-accessible) field.
   *
   * @param object The object on which to set it.
   * @param field  The property name to set.
   * @param value  The value to set the property to.
   * @throws Exception
   */
  public static void setInternalState(Object object, String field, Object value) throws Exception {
    setInternalState(null, object, field, value);
  }

  /**
   * Set the value of a (possibly non-accessible) field.
   *
   * @param type   The type of object in which we are changing the state.
   * @param object The object on which to set it.
   * @param field  The property name to set.
   * @param value  The value to set the property to.
   * @throws Exception
   */
  public static void setInternalState(Class<?> type, Object object, String field, Object value) throws Exception {
    // When type is null it becomes the object's runtime class. getDeclaredField does not search
    // superclasses, so inherited fields need an explicit type. With both null this throws
    // NullPointerException.
    if (null != object && null == type) {
      type = object.getClass();
    }
    Field fieldObj = type.getDeclaredField(field);
    fieldObj.setAccessible(true);
    fieldObj.set(object, value);
  }

  /**
   * Get the value of a (possibly non-accessible) field.
   *
   * @param object The object from which to read it.
   * @param field  The property name to read.
   * @throws Exception
   */
  public static <T> T getInternalState(Object object, String field) throws Exception {
    return getInternalState(null, object, field);
  }

  /**
   * Get the value of a (possibly non-accessible) field.
   *
   * @param type   The type of object that declares the field.
   * @param object The object from which to read it.
   * @param field  The property name to read.
   * @throws Exception
   */
  public static <T> T getInternalState(Class<?> type, Object object, String field) throws Exception {
    if (null != object && null == type) {
      type = object.getClass();
    }
    Field fieldObj = type.getDeclaredField(field);
    fieldObj.setAccessible(true);
    Object o = fieldObj.get(object);
    return (T) o;
  }

  /**
   * Find a method with a specific name in a type.
   *
   * @param type           The type to search for the method.
   * @param methodToFind   The method to find.
   * @param parameterTypes The parameter types the method must accept.
   * @return The method with the provided name in the specified class.
   * @throws Exception
   */
  public static Method getMethod(final Class<?> type, final String methodToFind, final Class<?>... parameterTypes) throws Exception {
    // Without parameter types the match is exact by name. Otherwise the first declared method with
    // that name and arity wins, provided each parameter equals the given type (boxing-aware) or is
    // assignable from it.
    if (type == null) {
      throw new IllegalArgumentException("type cannot be null");
    }
    Method method = null;
    if (parameterTypes.length == 0) {
      method = type.getDeclaredMethod(methodToFind);
    } else {
      final Method[] allMethods = type.getDeclaredMethods();
      final int nArgs = parameterTypes.length;
      for (Method m : allMethods) {
        if (m.getName().equals(methodToFind)) {
          Class<?>[] types = m.getParameterTypes();
          if (types.length == nArgs) {
            int i = 0;
            for (; i < nArgs; ++i) {
              if (!(isClassEquals(types[i], parameterTypes[i]) || types[i].isAssignableFrom(parameterTypes[i]))) {
                break;
              }
            }
            if (i == nArgs) {
              method = m;
              break ;
            }
          }
        }
      }
    }

    if (method == null) {
      // The message lists the types in parentheses, for example "foo(class java.lang.String)".
      String params = Arrays.toString(parameterTypes);
      params = params.replace("[", "(");
      params = params.replace("]", ")");
      throw new NoSuchMethodException(methodToFind + params);
    }

    return method;
  }

  /**
   * Treats a wrapper and its primitive as equal in either order. Only these eight pairs are matched.
   */
  private static boolean isClassEquals(Class<?> clz1, Class<?> clz2) {
    if (clz1 == clz2) {
      return true;
    } else if (((clz1 == Integer.class) && (clz2 == int.class)) ||
            ((clz2 == Integer.class) && (clz1 == int.class))) {
      return true;
    } else if (((clz1 == Float.class) && (clz2 == float.class)) ||
            ((clz2 == Float.class) && (clz1 == float.class))) {
      return true;
    } else if (((clz1 == Long.class) && (clz2 == long.class)) ||
            ((clz2 == Long.class) && (clz1 == long.class))) {
      return true;
    } else if (((clz1 == Byte.class) && (clz2 == byte.class)) ||
            ((clz2 == Byte.class) && (clz1 == byte.class))) {
      return true;
    } else if (((clz1 == Double.class) && (clz2 == double.class)) ||
            ((clz2 == Double.class) && (clz1 == double.class))) {
      return true;
    } else if (((clz1 == Boolean.class) && (clz2 == boolean.class)) ||
            ((clz2 == Boolean.class) && (clz1 == boolean.class))) {
      return true;
    } else if (((clz1 == Short.class) && (clz2 == short.class)) ||
            ((clz2 == Short.class) && (clz1 == short.class))) {
      return true;
    } else if (((clz1 == Character.class) && (clz2 == char.class)) ||
            ((clz2 == Character.class) && (clz1 == char.class))) {
      return true;
    }
    return false;
  }

  /**
   * Invoke a (possibly non-accessible) method, matching on the runtime
   * types of the arguments.
   *
   * @param methodNameToInvoke The name of the method to invoke.
   * @param arguments          The arguments to the method.
   * @throws Exception
   */
  public static <T> T invokeMethod(Object instance, String methodNameToInvoke, Object... arguments) throws Exception {
    return invokeMethodWithClass(null, instance, methodNameToInvoke, arguments);
  }

  /**
   * Invoke a (possibly non-accessible) method, matching on the runtime
   * types of the arguments.
   *
   * @param type               The type of object that declares the method.
   * @param instance           The object whose method will be invoked.
   * @param methodNameToInvoke The name of the method to invoke.
   * @param arguments          The arguments to the method.
   * @throws Exception
   */
  public static <T> T invokeMethodWithClass(Class<?> type, Object instance, String methodNameToInvoke, Object... arguments) throws Exception {
    if ((null != instance) && (null == type)) {
      type = instance.getClass();
    }
    // Parameter types come from the arguments' runtime classes, so a null argument throws
    // NullPointerException. Boxed arguments still match primitive parameters through
    // isClassEquals.
    Class[] classes = new Class[arguments.length];
    for (int i = 0 ; i < classes.length; ++i) {
      classes[i] = arguments[i].getClass();
    }
    Method method = getMethod(type, methodNameToInvoke, classes);
    method.setAccessible(true);
    Object result = method.invoke(instance, arguments);
    return (T) result;
  }

  public static <T> Constructor<T> getConstructor(Class<T> type, Class<?>... parameterTypes) throws NoSuchMethodException {
    if (type == null) {
      throw new IllegalArgumentException("type cannot be null");
    }

    Constructor<T> constructor = null;
    // With no parameter types only a public no-argument constructor is found. With types,
    // non-public declared constructors are searched as well.
    if (parameterTypes.length == 0) {
      constructor = type.getConstructor();
    } else {
      Constructor<T>[] constructors = (Constructor<T>[]) type.getDeclaredConstructors();

      for (Constructor<T> c : constructors) {
        Class<?>[] types = c.getParameterTypes();
        final int nArgs = parameterTypes.length;
        if (types.length == nArgs) {
          int i = 0;
          for (; i < nArgs; ++i) {
            if (!(isClassEquals(types[i], parameterTypes[i]) || types[i].isAssignableFrom(parameterTypes[i]))) {
              break;
            }
          }
          if (i == nArgs) {
            constructor = c;
            break;
          }
        }
      }
    }

    if (constructor == null) {
      String params = Arrays.toString(parameterTypes);
      params = params.replace("[", "(");
      params = params.replace("]", ")");
      throw new NoSuchMethodException(type.getCanonicalName() + params);
    }

    return constructor;
  }

  /**
   * Invoke a (possibly non-accessible) constructor.
   *
   * @param <T>                       The type of the object for which we are invoking the
   *                                  constructor for.
   * @param classToInstantiate        The type of object for which we are invoking the
   *                                  constructor for.
   * @param constructorArguments  The constructor's arguments.
   * @return The object instantiated by the constructor.
   * @throws Exception
   */
  public static <T> T newInstance(Class<T> classToInstantiate, Object... constructorArguments) throws Exception {
    if (classToInstantiate == null) {
      throw new IllegalArgumentException("classToInstantiate cannot be null");
    }
    // Each constructor argument must be non-null, because its runtime class is used to pick the
    // constructor.
    Class[] classes = new Class[constructorArguments.length];
    for (int i = 0 ; i < classes.length; ++i) {
      classes[i] = constructorArguments[i].getClass();
    }
    final Constructor<T> constructor = getConstructor(classToInstantiate, classes);
    constructor.setAccessible(true);
    return constructor.newInstance(constructorArguments);
  }
}
