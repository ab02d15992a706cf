/*
 * Holds the shared registries that link script bridge calls to annotated Java module classes, and
 * decodes archived values into Java model objects. A module class is registered under a name that
 * comes from the caller, from its PCSBModule annotation, or from its class name. Its public nested
 * PCSModel classes get cached field tables at the same time. collectAllBridges exports every
 * module's method list for the script side. invokeBridgeMethod dispatches a call by module name
 * and first tries a late registration through MappingUtils when the name is unknown. initMappings
 * should run first so the default modules and the mapping asset are in place.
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
import com.dianping.quakerbird.controller.task.QBHost;
import com.meituan.android.paladin.b;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AnnotationUtil {
    /**
     * Per-class field tables. Nested models fill it at registration, and decodePCSModel fills it
     * lazily for any other class it meets.
     */
    private static Map<Class, ModelInfo> modelInfoMap = new ConcurrentHashMap<>();
    /**
     * Package-private so MappingUtils can check for names that are already registered. A later put
     * under the same name replaces the earlier module.
     */
    static Map<String, ModuleInfo> modules = new ConcurrentHashMap<>();

    static {
        b.a("2d3a3fa39c53ab5781fcf9be1b750cf6");
    }

    public static void initMappings(final Context context) {
        MappingUtils.loadModuleMappingFiles(context);
    }

    static void registerDefaultModuleClass() {
        innerRegisterModuleClass(ModalModule.class);
        innerRegisterModuleClass(NetworkModule.class);
        innerRegisterModuleClass(TimerModule.class);
        innerRegisterModuleClass(NavigatorModule.class);
        innerRegisterModuleClass(StorageModule.class);
        innerRegisterModuleClass(BroadcastModule.class);
    }

    /**
     * A class without PCSBModule is ignored silently. Example of the name fallback: bridgeName is
     * null, the annotation name is empty and the class is a.b.FooModule, so moduleName becomes
     * FooModule.
     */
    public static void innerRegisterModuleClass(String bridgeName, Class targetClass) {
        PCSBModule module = (PCSBModule) targetClass.getAnnotation(PCSBModule.class);
        if (module != null) {
            String moduleName = bridgeName;
            if (TextUtils.isEmpty(moduleName)) {
                moduleName = module.name();
                if (TextUtils.isEmpty(moduleName)) {
                    //当moduleName为空，使用类名当做moduleName
                    String[] classPaths = targetClass.getName().split("\\.");
                    if (classPaths != null && classPaths.length > 0) {
                        moduleName = classPaths[classPaths.length - 1];
                    }
                }
            }
            ModuleInfo moduleInfo = new ModuleInfo(targetClass);
            moduleInfo.stringify = module.stringify();
            modules.put(moduleName, moduleInfo);
            // getClasses yields only public member classes, inherited ones included, so other
            // nested models are cached later by decodePCSModel on first use.
            for (Class c : targetClass.getClasses()) {
                PCSModel model = (PCSModel) c.getAnnotation(PCSModel.class);
                if (model != null) {
                    modelInfoMap.put(c, new ModelInfo(c));
                }
            }
        }
    }

    public static void innerRegisterModuleClass(Class targetClass) {
        innerRegisterModuleClass(null, targetClass);
    }

    public static JSONObject collectAllBridges() {
        JSONBuilder json = new JSONBuilder();
        for (String name : modules.keySet()) {
            ModuleInfo moduleInfo = modules.get(name);
            if (moduleInfo != null) {
                json.put(name, moduleInfo.getModuleObject());
            }
        }
        return json.toJSONObject();
    }

    /**
     * Returns Value(false) when the module is still unknown after the reload attempt. Otherwise it
     * returns whatever the module's method dispatch produces.
     */
    public static Value invokeBridgeMethod(QBHost host, String moduleName, String methodName, Value value, String callbackId) {
        ModuleInfo moduleInfo = modules.get(moduleName);
        if (moduleInfo == null) {
            //初始化JS_BUNDLE之后，如果有新的业务代码注册新的业务bridge
            if (MappingUtils.reloadModuleClass(moduleName)) {
                moduleInfo = modules.get(moduleName);
            }
        }

        if (moduleInfo == null) {
            return new Value(false);
        }
        return moduleInfo.invokeMethod(host, methodName, value, callbackId);
    }

    /**
     * The choice rests on the next archive symbol. 'N' gives null. 'A' with an array target builds
     * the array element by element. 'O' builds an object through a cached ModelInfo. Any other
     * symbol, or 'A' for a non-array target, gives null.
     */
    public static <T> T decodePCSModel(Unarchived unarchived, Class<T> targetClass) {
        int symbol = unarchived.peek();
        if (symbol == 'N') {
            return null;
        } else if (symbol == 'A' && targetClass.isArray()) {
            //array
            Class itemClz = targetClass.getComponentType();
            T arrayInstance = null;
            try {
                // The element count comes from the same 16-bit read used for member hashes.
                // Elements are decoded recursively, so arrays of models and nested arrays work. On
                // ArchiveException the array built so far is returned, or null if the count could
                // not be read.
                int size = unarchived.readMemberHash16();
                arrayInstance = (T) Array.newInstance(itemClz, size);
                for (int i = 0; i < size; i++) {
                    Array.set(arrayInstance, i, decodePCSModel(unarchived, itemClz));
                }
            } catch (ArchiveException e) {
                e.printStackTrace();
            }
            return arrayInstance;
        } else if (symbol == 'O') {
            ModelInfo modelInfo = modelInfoMap.get(targetClass);
            if (modelInfo != null) {
                return (T) modelInfo.transform(unarchived);
            } else {
                // An unseen class gets its ModelInfo built and cached here, so later decodes of
                // that class skip the field reflection.
                modelInfo = new ModelInfo(targetClass);
                modelInfoMap.put(targetClass, modelInfo);
                return (T) modelInfo.transform(unarchived);
            }
        }
        return null;
    }

}
