/*
 * Wraps one bridge module class. The constructor creates one shared instance and indexes the
 * public methods annotated PCSBMethod by their exported name. getModuleObject describes the module
 * for the script side as a method-name list plus the stringify flag. invokeMethod finds a method
 * by name and shapes the arguments from the parameter count and the second parameter's type. It
 * then converts the return value into a Value.
 */
package com.dianping.quakerbird.controller.annotation;

import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.quakerbird.controller.bridge.BridgeCallback;
import com.dianping.quakerbird.controller.task.QBHost;
import com.meituan.android.paladin.b;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {
    private Class clz;
    private Object instance;
    /**
     * Set by AnnotationUtil from the module annotation after construction. In this class it is
     * only reported in getModuleObject.
     */
    public boolean stringify = false;
    private Map<String, Method> methodMap = new HashMap<>();

    static {
        b.a("592cc627736855eb09d3318d209af470");
    }
    public ModuleInfo(Class clz) {
        this.clz = clz;
        try {
            // A failed instantiation is only printed and leaves instance null. Static methods can
            // still be invoked, since Method.invoke ignores the receiver for them.
            instance = clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Method[] methods = clz.getMethods();
        if (methods != null) {
            for (Method method : methods) {
                PCSBMethod pcsMethod = method.getAnnotation(PCSBMethod.class);
                if (pcsMethod != null) {
                    // An empty annotation name falls back to the Java method name. If two methods
                    // export the same name, the one met last in getMethods order is kept.
                    if (TextUtils.isEmpty(pcsMethod.name())) {
                        methodMap.put(method.getName(), method);
                    } else {
                        methodMap.put(pcsMethod.name(), method);
                    }
                }
            }
        }

    }

    /**
     * The result looks like {"methods":["show","hide"],"stringify":false}, with method order
     * following HashMap iteration rather than declaration order.
     */
    public JSONObject getModuleObject() {
        JSONObject moduleObject = new JSONObject();
        JSONArray methods = new JSONArray();
        for (String method : methodMap.keySet()) {
            methods.put(method);
        }
        try {
            moduleObject.put("methods", methods);
            moduleObject.put("stringify", stringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moduleObject;
    }

    public Value invokeMethod(QBHost host, String methodName, Value value, String callbackId) {
        Method method = methodMap.get(methodName);
        if (method == null) {
            return new Value(false);
        }

        try {
            // The argument shape depends on the parameter count. No parameters means no arguments,
            // one means the host only, two means the host plus one converted value, and more means
            // the host, the value and a BridgeCallback for callbackId. Only the second parameter's
            // type is inspected.
            Class[] paramTypes = method.getParameterTypes();
            Object result;
            if (paramTypes.length <= 0) {
                result = method.invoke(instance);
            } else if (paramTypes.length == 1) {
                result = method.invoke(instance, host);
            } else {
                Object argo;

                if (paramTypes[1] == Value.class) {
                    argo = value;
                } else if (paramTypes[1] == JSONObject.class) {
                    // JSON parameters are parsed from the Value's string form. A parse error lands
                    // in the catch below and yields Value(false).
                    argo = new JSONObject(value.string());
                } else if (paramTypes[1] == JSONArray.class) {
                    argo = new JSONArray(value.string());
                } else {
                    // Any other second-parameter type is treated as a model and decoded from the
                    // Value's archive.
                    argo = AnnotationUtil.decodePCSModel(value.getUnarchived(), paramTypes[1]);
                }
                if (paramTypes.length == 2) {
                    result = method.invoke(instance, host, argo);
                } else {
                    result = method.invoke(instance, host, argo, new BridgeCallback(host.getHostId(), callbackId));
                }
            }

            // String, Integer, Float, Double and Boolean results become matching Values. Any other
            // type, including Long, and null or void results become Value(true).
            if (result instanceof Value) {
                return (Value) result;
            } else if (result instanceof String) {
                return new Value((String) result);
            } else if (result instanceof Integer) {
                return new Value(((Integer) result).intValue());
            } else if (result instanceof Float) {
                return new Value(((Float) result).floatValue());
            } else if (result instanceof Double) {
                return new Value(((Double) result).doubleValue());
            } else if (result instanceof Boolean) {
                return new Value(((Boolean) result).booleanValue());
            } else {
                return new Value(true);
            }
        } catch (Exception e) {
            // Lookup of arguments, reflection errors and exceptions thrown by the module method
            // all end here, and the call reports Value(false).
            e.printStackTrace();
        }
        return new Value(false);
    }
}
