/*
 * Describes one bridge module. The constructor creates an instance of the class and indexes its
 * public PCSBMethod methods by their exposed names. getModuleObject reports those names and the
 * stringify flag for collectAllBridges. invokeMethod calls a method by name, choosing its
 * arguments from the parameter count, and converts the result to a Value.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ModuleInfo
 * <p>
 * 模块的描述信息
 */

public class ModuleInfo {
    // Bridge的类
    private Class clz;
    // Bridge的实例
    private Object instance;
    // Bridge中被注解为PCSBMethod的方法
    private Map<String, Method> methodMap = new HashMap<>();

    public boolean stringify = false;

    public ModuleInfo(Class clz) {
        this.clz = clz;
        try {
            // This needs an accessible no-argument constructor. If creation fails, instance stays
            // null; calls to instance methods then throw inside invokeMethod and return a false
            // Value.
            instance = clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Method[] methods = clz.getMethods();
        if (methods != null) {
            // getMethods includes inherited public methods. The annotation's name wins over the
            // Java name, and if two methods share an exposed name only one stays in the map.
            for (Method method : methods) {
                PCSBMethod methodAnnotation = method.getAnnotation(PCSBMethod.class);
                if (methodAnnotation != null) {
                    if (TextUtils.isEmpty(methodAnnotation.name())) {
                        methodMap.put(method.getName(), method);
                    } else {
                        methodMap.put(methodAnnotation.name(), method);
                    }
                }
            }
        }
    }

    public JSONObject getModuleObject() {
        JSONObject obj = new JSONObject();

        JSONArray methodNameList = new JSONArray();
        // Names come out in HashMap iteration order, so the order of the list is not guaranteed.
        for (String methodName : methodMap.keySet()) {
            methodNameList.put(methodName);
        }

        try {
            obj.put("methods", methodNameList);
            obj.put("stringify", stringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public Value invokeMethod(PCSHost host, String method, Value params, String callback) {
        Object paramObj = params;

        Method targetMethod = methodMap.get(method);
        if (targetMethod == null) {
            return new Value(false);
        }

        Class[] paramTypes = targetMethod.getParameterTypes();
        try {
            Object result;
            // Arguments follow the parameter count: none, then the host alone, then the host plus
            // converted params. Three or more parameters get the host, params and a PCSCallback
            // built from the host id and callback name. A method with more than three parameters
            // therefore fails the call.
            if (paramTypes.length <= 0) {
                result = targetMethod.invoke(instance);
            } else if (paramTypes.length == 1) {
                result = targetMethod.invoke(instance, host);
            } else {
                // The second parameter's type picks the conversion. Value is passed through,
                // JSONObject and JSONArray are parsed from params.string(), and any other type is
                // decoded from the archived form by decodePCSModel.
                if (paramTypes[1] == Value.class) {
                    paramObj = params;
                } else if (paramTypes[1] == JSONObject.class) {
                    paramObj = new JSONObject(params.string());
                } else if (paramTypes[1] == JSONArray.class) {
                    paramObj = new JSONArray(params.string());
                } else {
                    paramObj = AnnotationUtil.decodePCSModel(params.getUnarchived(), paramTypes[1]);
                }
                if (paramTypes.length == 2) {
                    result = targetMethod.invoke(instance, host, paramObj);
                } else {
                    PCSCallback cb = new PCSCallback(host.getHostId(), callback);
                    result = targetMethod.invoke(instance, host, paramObj, cb);
                }
            }

            if (result instanceof Value) {
                Value value = (Value) result;
                return value;
            } else if (result instanceof String) {
                return new Value((String) result);
            } else if (result instanceof Integer) {
                return new Value((int) result);
            } else if (result instanceof Float) {
                return new Value((float) result);
            } else if (result instanceof Double) {
                return new Value((double) result);
            } else if (result instanceof Boolean) {
                return new Value((boolean) result);
            } else {
                // Any other result, including null from a void method, is reported as true.
                return new Value(true);
            }
        } catch (Exception e) {
            // Reflection failures and JSON parse errors both end here as a false Value.
            e.printStackTrace();
            return new Value(false);
        }
    }
}
