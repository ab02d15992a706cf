/*
 * Turns an object's public fields or public no-argument methods into name-to-value maps by
 * reflection; both return null for a null class.
 */
package com.meituan.android.mrn.logCollector;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class ReflectUtils {

    public static Map<String, Object> getAllFieldsValue(Class clazz, Object localObject){
        if (clazz == null)  return null;
        Map<String, Object> fieldsValue = new HashMap<>();
        // getFields gives public fields including inherited and static ones; for instance fields
        // localObject must be an instance of clazz.
        Field[] fields = clazz.getFields();
        for (Field field : fields){
            try {
                Object value = field.get(localObject);
                String name = field.getName();
                fieldsValue.put(name, value);
            }  catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return  fieldsValue;
    }

    public static Map<String, Object> getAllMethodsResult(Class clazz, Object localObject){
        return getAllMethodsResult(clazz, localObject, false);
    }

    public static Map<String, Object> getAllMethodsResult(Class clazz, Object localObject, boolean noGet){
        if (clazz == null)  return null;
        Map<String, Object> methodResult = new HashMap<>();
        // All public methods, including those inherited from Object, are seen; each no-argument
        // one is invoked, and a call that throws is logged and left out of the map.
        Method[] methods = clazz.getMethods();
        for (Method method : methods){
            try {
                Class<?>[] params = method.getParameterTypes();
                String name = method.getName();
                //有参数的方法处理不了
                if (params != null && params.length>0){
                    continue;
                }

                Object result = method.invoke(localObject);
                // With noGet, getName is stored as Name; other names stay as they are.
                if (noGet && name.startsWith("get")){
                    name = name.substring("get".length());
                }
                methodResult.put(name, result);
            }  catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return  methodResult;
    }


}
