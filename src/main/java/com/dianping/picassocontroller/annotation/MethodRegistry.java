/*
 * Indexes the public methods of a class, inherited ones included, that carry PCSBMethod, keyed by
 * the annotation's name or, when that is empty, the Java method name. findMethod looks methods up
 * by that key, and toJson lists the keys together with the stringify flag.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MethodRegistry {
  private Map<String, Method> methodMap = new HashMap<>();
  private Class targetClass;
  public boolean stringify = false;

  static {
    com.meituan.android.paladin.b.a("44e7b9bbf1fef703b146846c3c50e614");
  }

  public MethodRegistry(Class clazz) {
    this.targetClass = clazz;
    Method[] methods = clazz.getMethods();
    if (methods != null) {
      for (Method method : methods) {
        PCSBMethod pcsMethod = method.getAnnotation(PCSBMethod.class);
        if (pcsMethod != null) {
          if (TextUtils.isEmpty(pcsMethod.name())) {
            // When two methods map to the same key, the one visited later replaces the earlier,
            // and getMethods gives no fixed order.
            methodMap.put(method.getName(), method);
          } else {
            methodMap.put(pcsMethod.name(), method);
          }
        }
      }
    }
  }

  public Class getTargetClass() {
    return targetClass;
  }

  public Method findMethod(String methodName) {
    return methodMap.get(methodName);
  }

  public JSONObject toJson() {
    JSONObject wrapper = new JSONObject();
    JSONArray methods = new JSONArray();
    // Key order follows the HashMap and is not fixed between runs.
    for (String method : methodMap.keySet()) {
      methods.put(method);
    }
    try {
      wrapper.put("methods", methods);
      wrapper.put("stringify", stringify);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return wrapper;
  }
}
