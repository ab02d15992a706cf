package com.dianping.picassocontroller.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls the bridge module methods a script asks for. Modules are known by their PCSBModule name:
 * registered by class, or by name from the asset "PicassoModuleMapping_" plus the app id (lines
 * "name:kind:class", "#" starts a comment). Each host has its own module instances (getModule).
 */
public class BridgeMethodDispatcher {
    private static final String TAG = "BridgeMethodDispatcher";
    private static final String MODULE_MAPPING = "PicassoModuleMapping_";

    private static final Map<String, MethodRegistry> modules = new ConcurrentHashMap<>();
    private static final Map<String, String> mapping = new ConcurrentHashMap<>();
    private static volatile boolean mappingLoaded;

    /** Registers the class under its PCSBModule name (its simple name when the name is empty). */
    public static void registerModule(Class clazz) {
        PCSBModule module = (PCSBModule) clazz.getAnnotation(PCSBModule.class);
        if (module == null) {
            return;
        }
        String name = TextUtils.isEmpty(module.name()) ? clazz.getSimpleName() : module.name();
        MethodRegistry registry = new MethodRegistry(clazz);
        registry.stringify = module.stringify();
        modules.put(name, registry);
    }

    /** The modules known so far, as the script's bridge table: name to {methods, stringify}. */
    public static JSONObject allModules(Context context) {
        loadMapping(context);
        JSONObject all = new JSONObject();
        try {
            for (String name : mapping.keySet()) {
                MethodRegistry registry = find(name);
                if (registry != null) {
                    all.put(name, registry.toJson());
                }
            }
            for (Map.Entry<String, MethodRegistry> entry : modules.entrySet()) {
                all.put(entry.getKey(), entry.getValue().toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return all;
    }

    private static void loadMapping(Context context) {
        if (mappingLoaded || context == null) {
            return;
        }
        synchronized (BridgeMethodDispatcher.class) {
            if (mappingLoaded) {
                return;
            }
            String file = MODULE_MAPPING + PicassoEnvironment.getPicassoEnvironment(context).appID;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.split(":");
                    if (line.startsWith("#") || parts.length < 3) {
                        continue;
                    }
                    mapping.put(parts[0].trim(), parts[2].trim());
                }
            } catch (Exception e) {
                Log.w(TAG, "no module mapping " + file);
            }
            mappingLoaded = true;
        }
    }

    private static MethodRegistry find(String name) {
        MethodRegistry registry = modules.get(name);
        String className = mapping.get(name);
        if (registry == null && className != null) {
            try {
                registerModule(Class.forName(className));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "no class " + className + " for module " + name);
            }
            registry = modules.get(name);
        }
        return registry;
    }

    /**
     * Calls the method on the host's instance of the module. Each parameter gets what its type
     * asks for: the host, the callback, the argument as the raw Value, as JSON, or as a decoded
     * model. False for an unknown host, module or method; the method's result otherwise (true
     * for a method that gives none).
     */
    public static Value invoke(String hostId, String moduleName, String methodName, Value args, String callbackId) throws Exception {
        PicassoHost host = PicassoHostRegistry.getHost(hostId);
        if (host == null) {
            return new Value(false);
        }
        loadMapping(host.getContext());
        MethodRegistry registry = find(moduleName);
        Method method = registry == null ? null : registry.findMethod(methodName);
        if (method == null) {
            return new Value(false);
        }
        Class[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class type = types[i];
            if (type.isInstance(host)) {
                params[i] = host;
            } else if (type == PicassoCallback.class) {
                params[i] = new PicassoCallback(hostId, callbackId);
            } else if (type == PCSCallback.class) {
                params[i] = new PCSCallback(hostId, callbackId);
            } else if (type == Value.class) {
                params[i] = args;
            } else if (type == JSONObject.class) {
                params[i] = args == null || args.string() == null ? new JSONObject() : new JSONObject(args.string());
            } else if (type == JSONArray.class) {
                params[i] = args == null || args.string() == null ? new JSONArray() : new JSONArray(args.string());
            } else if (PicassoHost.class.isAssignableFrom(type) || PCSHost.class.isAssignableFrom(type)) {
                // a host of another kind than the method serves
                return new Value(false);
            } else {
                params[i] = args == null ? null : BridgeInvoker.invoke(args.getUnarchived(), type);
            }
        }
        Object result = method.invoke(host.getModule(registry.getTargetClass()), params);
        if (result instanceof Value) {
            return (Value) result;
        } else if (result instanceof String) {
            return new Value((String) result);
        } else if (result instanceof Number) {
            return new Value(((Number) result).doubleValue());
        } else if (result instanceof Boolean) {
            return new Value((Boolean) result);
        } else if (result instanceof JSONObject) {
            return new Value((JSONObject) result);
        }
        return new Value(true);
    }
}
