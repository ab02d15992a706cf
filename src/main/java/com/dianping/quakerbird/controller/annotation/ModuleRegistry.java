/*
 * Holds the process-wide tables of module invokers by name and of object decoders by class, both
 * as concurrent maps. init loads the built-in modules and the asset mapping. dispatch finds an
 * invoker, registers a mapped module lazily the first time its name is used, and forwards the
 * call. decode turns the archived form into Java objects; it handles null, arrays and objects, and
 * ObjectDecoder and ModuleInvoker call it recursively.
 */
package com.dianping.quakerbird.controller.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.quakerbird.controller.module.BroadcastModule;
import com.dianping.quakerbird.controller.module.ModalModule;
import com.dianping.quakerbird.controller.module.NavigatorModule;
import com.dianping.quakerbird.controller.module.NetworkModule;
import com.dianping.quakerbird.controller.module.StorageModule;
import com.dianping.quakerbird.controller.module.TimerModule;
import com.dianping.quakerbird.controller.task.TaskHost;
import com.meituan.android.paladin.b;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

// 注册模块
public class ModuleRegistry {

    // 类解析缓存
    private static Map<Class, ObjectDecoder> decoders;
    // 方法调用器缓存
    static Map<String, ModuleInvoker> modules;

    static {
        b.a("2d3a3fa39c53ab5781fcf9be1b750cf6");
        decoders = new ConcurrentHashMap<>();
        modules = new ConcurrentHashMap<>();
    }

    public static void init(Context context) {
        // 注册系统内置提供的Module
        ModuleMappingLoader.loadMappings(context);
    }

    /**
     * loadMappings calls this before it reads the mapping file, so these names take precedence
     * over file entries with the same name.
     */
    static void registerDefaultModules() {
        ModuleRegistry.registerModule(ModalModule.class);
        ModuleRegistry.registerModule(NetworkModule.class);
        ModuleRegistry.registerModule(TimerModule.class);
        ModuleRegistry.registerModule(NavigatorModule.class);
        ModuleRegistry.registerModule(StorageModule.class);
        ModuleRegistry.registerModule(BroadcastModule.class);
    }

    // 注册模块。name：模块名。如果未指定则用类名。class：类。会缓存类中带PCSModel注解的内部类
    public static void registerModule(String name, Class cls) {
        PCSBModule pcsbModule = (PCSBModule) cls.getAnnotation(PCSBModule.class);
        if (pcsbModule == null) return;

        // The name is chosen in this order: the explicit argument, then the annotation's name,
        // then the class's simple name, so NetworkModule without a name is registered as
        // NetworkModule.
        String moduleName;
        if (!TextUtils.isEmpty(name)) {
            moduleName = name;
        } else if (!TextUtils.isEmpty(pcsbModule.name())) {
            moduleName = pcsbModule.name();
        } else {
            // For nested classes getName uses a dollar sign, so a class Outer.Inner yields
            // Outer$Inner.
            String[] parts = cls.getName().split("\\.");
            if (parts != null && parts.length > 0) {
                moduleName = parts[parts.length - 1];
            } else {
                moduleName = "";
            }
        }
        ModuleInvoker invoker = new ModuleInvoker(cls);
        invoker.stringify = pcsbModule.stringify();
        // A later registration under the same name replaces the earlier invoker.
        modules.put(moduleName, invoker);
        // getClasses lists public member classes; those marked PCSModel get their decoder built up
        // front, so the first call does not have to build one.
        for (Class c : cls.getClasses()) {
            PCSModel pcsModel = (PCSModel) c.getAnnotation(PCSModel.class);
            if (pcsModel != null) {
                decoders.put(c, new ObjectDecoder(c));
            }
        }
    }

    public static void registerModule(Class cls) {
        registerModule(null, cls);
    }

    // 描述所有模块API
    public static JSONObject describeModules() {
        JSONBuilder builder = new JSONBuilder();
        for (String key : modules.keySet()) {
            ModuleInvoker invoker = modules.get(key);
            if (invoker != null) {
                builder.put(key, invoker.describe());
            }
        }
        return builder.toJSONObject();
    }

    // 发起模块调用
    public static Value dispatch(TaskHost taskHost, String moduleName, String methodName, Value params, String callback) {
        ModuleInvoker invoker = modules.get(moduleName);
        // Lazy path: a name that the asset file mapped but that is not yet registered is
        // registered now and looked up again.
        if (invoker == null) {
            if(ModuleMappingLoader.loadModule(moduleName))
            {
                invoker = modules.get(moduleName);
            }
        }
        // An unknown module name yields false, the same as an unknown method.
        if (invoker == null) return new Value(false);
        return invoker.invoke(taskHost, methodName, params, callback);
    }

    // 解析参数或结果
    public static <T> T decode(Unarchived unarchived, Class<T> cls) {
        // The next type tag decides the result: N gives null, A with an array target builds an
        // array, and O builds an object. Any other tag, or A for a non-array class, returns null.
        byte type = unarchived.peek();
        if (type == 'N') return null;
        if (type == 'A' && cls.isArray()) {
            T result = null;
            try {
                Class componentType = cls.getComponentType();
                // The length is read with readMemberHash16, and then each element is decoded
                // recursively with the component type, so a Foo[] target of length 2 decodes two
                // Foo elements.
                int len = unarchived.readMemberHash16();
                result = (T)Array.newInstance(componentType, len);
                for (int i = 0; i < len; i++) {
                    Array.set(result, i, decode(unarchived, componentType));
                }
            } catch (ArchiveException e) {
                e.printStackTrace();
            }
            return result;

        }
        if (type == 'O') {
            // Decoders are cached per class, and a class seen for the first time gets one built
            // and stored. If two threads build one at the same time, the map keeps whichever is
            // put last.
            ObjectDecoder<T> decoder = (ObjectDecoder<T>)decoders.get(cls);
            if (decoder != null) {
                return decoder.decode(unarchived);
            }
            decoder = new ObjectDecoder<T>(cls);
            decoders.put(cls, decoder);
            return decoder.decode(unarchived);
        }
        return null;
    }
}
