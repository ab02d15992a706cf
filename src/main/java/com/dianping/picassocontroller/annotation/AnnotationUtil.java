/*
 * Keeps the registry of bridge modules that JavaScript can call, and of the model classes used to
 * decode their arguments. A module is registered by class and named by an explicit name, its
 * PCSBModule annotation or its class name. collectAllBridges reports each registered name with its
 * methods. invokeBridgeMethod dispatches a call to the matching ModuleInfo, first trying once to
 * register a missing bridge from the mapping cache. decodePCSModel turns archived arguments into
 * arrays or model objects.
 */
package com.dianping.picassocontroller.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.module.BroadcastModule;
import com.dianping.picassocontroller.module.ModalModule;
import com.dianping.picassocontroller.module.NavigatorModule;
import com.dianping.picassocontroller.module.NetworkModule;
import com.dianping.picassocontroller.module.PickerModule;
import com.dianping.picassocontroller.module.StatusBarModule;
import com.dianping.picassocontroller.module.StorageModule;
import com.dianping.picassocontroller.module.TimerModule;
import com.dianping.picassocontroller.module.VCModule;
import com.dianping.picassocontroller.vc.PCSHost;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * AnnotationUtil
 * <p>
 * 添加Annotation中的注入和调用方法
 */

public class AnnotationUtil {

    // 保存注册了的PCSBModule
    static Map<String, ModuleInfo> modules = new ConcurrentHashMap<>();
    /**
     * Holds one ModelInfo per class. It is filled in advance for public PCSModel member classes of
     * registered modules, and lazily by decodePCSModel for any other class.
     */
    private static Map<Class, ModelInfo> modelInfoMap = new ConcurrentHashMap<>();

    public static void initMappings(Context context) {
        // Modules load before views. loadModuleMappingFiles registers the built-in modules first,
        // so mapping-file entries with the same names cannot replace them.
        MappingUtils.loadModuleMappingFiles(context);
        MappingUtils.loadViewMappingFiles(context);
    }


    static void registerDefaultModuleClass() {
        innerRegisterModuleClass(BroadcastModule.class);
        innerRegisterModuleClass(ModalModule.class);
        innerRegisterModuleClass(NavigatorModule.class);
        innerRegisterModuleClass(NetworkModule.class);
        innerRegisterModuleClass(StorageModule.class);
        innerRegisterModuleClass(TimerModule.class);
        innerRegisterModuleClass(VCModule.class);
        innerRegisterModuleClass(StatusBarModule.class);
        innerRegisterModuleClass(PickerModule.class);
    }

    public static void innerRegisterModuleClass(String moduleName, Class clz) {
        PCSBModule module = (PCSBModule) clz.getAnnotation(PCSBModule.class);
        // A class without PCSBModule is ignored and nothing is registered for it.
        if (module != null) {
            if (TextUtils.isEmpty(moduleName)) {
                moduleName = module.name();
                if (TextUtils.isEmpty(moduleName)) {
                    // The fallback name is the part after the last dot of the binary class name.
                    // For example, com.a.FooModule gives FooModule, and a nested class
                    // com.a.Outer$Inner gives Outer$Inner.
                    String[] path = clz.getName().split("\\.");
                    if (path != null && path.length > 0) {
                        moduleName = path[path.length - 1];
                    }
                }
            }

            ModuleInfo moduleInfo = new ModuleInfo(clz);
            moduleInfo.stringify = module.stringify();
            // An existing entry with the same name is replaced.
            modules.put(moduleName, moduleInfo);

            /**
             * 查看该注解内部类
             */
            Class[] subClass = clz.getClasses();
            for (Class innerClass : subClass) {
                if (innerClass.getAnnotation(PCSModel.class) != null) {
                    modelInfoMap.put(innerClass, new ModelInfo(innerClass));
                }
            }
        }
    }

    public static void innerRegisterModuleClass(Class clz) {
        innerRegisterModuleClass(null, clz);
    }

    public static JSONObject collectAllBridges() {
        JSONBuilder builder = new JSONBuilder();
        for (String key : modules.keySet()) {
            ModuleInfo info = modules.get(key);
            if (info != null) {
                builder.put(key, info.getModuleObject());
            }
        }
        return builder.toJSONObject();
    }

    public static Value invokeBridgeMethod(PCSHost host, String bridge, String methodName, Value params, String callback) {
        ModuleInfo info = modules.get(bridge);
        if (info == null) {
            // A missing bridge is retried once through the class name cached from the mapping
            // file.
            if (MappingUtils.reloadModuleClass(bridge)) {
                info = modules.get(bridge);
            }
        }
        if (info == null) {
            // An unknown bridge yields a false Value rather than an exception.
            return new Value(false);
        }
        return info.invokeMethod(host, methodName, params, callback);
    }

    /**
     * 主要用于JS调用Java把参数传给Java的过程中 把Unarchived解码成Java里的对象
     */
    public static <T> T decodePCSModel(Unarchived unArchive, Class<T> clz) {
        Object ret = null;

        byte flag = unArchive.peek();
        // An unknown flag, an 'N' flag, or an array for a non-array class all leave ret null.
        if ('N' == flag) {
            // null 不做解码
        } else if ('A' == flag) {
            if (clz.isArray()) {
                Class<?> element = clz.getComponentType();
                try {
                    // The count read here sizes the array, and each element is decoded recursively
                    // with the component type. If decoding throws partway, the partly filled array
                    // is returned.
                    int size = unArchive.readMemberHash16();
                    ret = Array.newInstance(element, size);
                    for (int i = 0; i < size; ++i) {
                        Object elementInstance = decodePCSModel(unArchive, element);
                        Array.set(ret, i, elementInstance);
                    }
                } catch (ArchiveException e) {
                    e.printStackTrace();
                }
            }
        } else if ('O' == flag) {
            ModelInfo modelInfo = modelInfoMap.get(clz);
            if (modelInfo != null) {
                ret = modelInfo.transform(unArchive);
            } else {
                // A class without a cached ModelInfo gets one built and cached on first use, and
                // later decodes reuse it.
                modelInfo = new ModelInfo(clz);
                modelInfoMap.put(clz, modelInfo);
                ret = modelInfo.transform(unArchive);
            }
        }

        return (T) ret;
    }
}
