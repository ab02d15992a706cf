/*
 * Wraps one module class for reflective calls. The constructor creates a single instance through
 * the no-arg constructor and indexes the public methods that carry PCSBMethod, keyed by the
 * annotation's name or, when that is blank, by the Java method name. invoke looks a method up by
 * that key, builds its arguments from the parameter count, calls it, and maps the return value
 * into a Value. describe reports the indexed names together with the stringify flag, which the
 * registry sets after construction.
 */
package com.dianping.quakerbird.controller.annotation;

import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.quakerbird.controller.bridge.BridgeCallback;
import com.dianping.quakerbird.controller.task.TaskHost;
import com.meituan.android.paladin.b;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 模块方法调度，和类解析
public class ModuleInvoker {
    private Class moduleClass;
    private Object instance;
    /**
     * ModuleRegistry sets this from the module's PCSBModule annotation; here it is only reported
     * by describe.
     */
    public boolean stringify = false;
    /**
     * Maps each exposed name to its method. When two methods share an exposed name, such as
     * overloads, only the last one returned by getMethods is kept.
     */
    private Map<String, Method> methodsByName = new HashMap<>();

    static {
        b.a("592cc627736855eb09d3318d209af470");
    }

    public ModuleInvoker(Class cls) {
        moduleClass = cls;
        try {
            // Without an accessible no-arg constructor the exception is only printed and instance
            // stays null. Static methods still work, but calls to instance methods then fail
            // inside invoke and return false.
            instance = moduleClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getMethods returns public methods only, including inherited ones, so non-public
        // annotated methods are never indexed.
        Method[] methods = moduleClass.getMethods();
        if (methods != null) {
            for (Method m : methods) {
                PCSBMethod pcsbMethod = m.getAnnotation(PCSBMethod.class);
                // 只调用带注解的
                if (pcsbMethod == null) continue;
                if (TextUtils.isEmpty(pcsbMethod.name())) {
                    methodsByName.put(m.getName(), m);
                } else {
                    methodsByName.put(pcsbMethod.name(), m);
                }
            }
        }
    }

    // 将api, stringify 使用json描述
    public JSONObject describe() {
        JSONObject result = new JSONObject();
        JSONArray methods = new JSONArray();
        // HashMap iteration order is used, so the order of the method list is not stable.
        for (String key : methodsByName.keySet()) {
            methods.put(key);
        }
        try {
            result.put("methods", methods);
            result.put("stringify", stringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // taskhost: 哪个qb发起了调用
    // methodName: js接口推断出的调用方法的名称
    // params: 解析出的json，字符串，bytebuffer等
    // callback: 调用方法传递的callback
    public Value invoke(TaskHost taskHost, String methodName, Value params, String callback) {
        Method method = methodsByName.get(methodName);
        // An unknown method name yields false rather than an error.
        if (method == null) return new Value(false);
        Class[] paramTypes = method.getParameterTypes();
        try {
            Object result = null;
            // Methods are expected to take (taskHost), (taskHost, params) or (taskHost, params,
            // callback), always in that order.
            if (paramTypes.length <= 0) { // 方法参数  0个
                result = method.invoke(instance);
            } else if (paramTypes.length == 1) {  // 方法参数  1个 taskhost
                result = method.invoke(instance, taskHost);

            } else {
                Object p = params;
                // A Value parameter receives params unchanged. JSONObject and JSONArray parameters
                // are parsed from the string form of params. Any other type, such as a PCSModel
                // class, is decoded from the unarchived form through ModuleRegistry.decode.
                if (paramTypes[1] == Value.class) {

                } else if (paramTypes[1] == JSONObject.class) {
                    p = new JSONObject(params.string());
                } else if (paramTypes[1] == JSONArray.class) {
                    p = new JSONArray(params.string());
                } else {
                    p = ModuleRegistry.decode(params.getUnarchived(), paramTypes[1]);
                }
                if (paramTypes.length == 2) {  // 方法参数  2个 taskhost,params
                    result = method.invoke(instance, taskHost, p);
                } else {  // 方法参数  3个 taskhost,params,callback
                    result = method.invoke(instance, taskHost, p, new BridgeCallback(taskHost.getName(), callback));
                }
            }
            // Boxed String and number returns map to matching Values. A void method (null result)
            // or any other return type becomes true, so true only means the call completed.
            if (result instanceof Value) {
                return (Value)result;
            } else if (result instanceof String) {
                return new Value((String)result);
            } else if (result instanceof Integer) {
                return new Value((int)result);
            } else if (result instanceof Float) {
                return new Value((float)result);
            } else if (result instanceof Double) {
                return new Value((double)result);
            } else if (result instanceof Boolean) {
                return new Value((boolean)result);
            }
            return new Value(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Value(false);
    }
}
