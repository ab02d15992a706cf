/*
 * Collects the public methods of a class that carry PCSBMethod and indexes them by the
 * annotation's name, or by the Java method name when that name is empty. Callers look up a method
 * by that exposed name, and getModuleObject describes the module as JSON with a "methods" array of
 * names and the current stringify flag.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModuleInfo {

    private Class clz;
    private Map<String, Method> methodMap = new HashMap<>();
    /**
     * The flag is read each time getModuleObject runs, so it must be set before that call to take
     * effect.
     */
    public boolean stringify = false;

    static {
        b.a("44e7b9bbf1fef703b146846c3c50e614");
    }


    public PicassoModuleInfo(Class clz) {
        this.clz = clz;
        // getMethods covers public methods only, including inherited ones. Non-public annotated
        // methods are not exposed.
        Method[] methods = clz.getMethods();

        if (methods != null) {
            for (Method method : methods) {
                PCSBMethod pcsbMethod = method.getAnnotation(PCSBMethod.class);
                if (pcsbMethod != null) {
                    // Keys are unique. Overloads or two methods mapped to the same name leave only
                    // the one met last in getMethods order.
                    if (TextUtils.isEmpty(pcsbMethod.name())) {
                        methodMap.put(method.getName(), method);
                    } else {
                        methodMap.put(pcsbMethod.name(), method);
                    }
                }
            }

        }

    }

    public Class getModuleClass() {
        return this.clz;
    }

    public Method getMethodByName(String methodName) {
        return methodMap.get(methodName);
    }

    public JSONObject getModuleObject() {
        JSONObject moduleObject = new JSONObject();
        JSONArray module = new JSONArray();
        // HashMap iteration order is unspecified, so the order of names in "methods" is not
        // stable.
        for (String methodName : methodMap.keySet()) {
            module.put(methodName);
        }
        try {
            moduleObject.put("methods", module);
            moduleObject.put("stringify",stringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moduleObject;
    }

}
