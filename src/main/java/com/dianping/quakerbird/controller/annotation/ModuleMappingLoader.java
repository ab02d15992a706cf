/*
 * Registers the built-in modules, then reads an asset mapping file chosen by the configured app id
 * and records each module name against a class name. A line whose third colon-separated column
 * names a class is registered at once. Other lines are remembered so loadModule can register them
 * on first use. Module names that are already registered are skipped, which leaves the built-ins
 * in place.
 */
package com.dianping.quakerbird.controller.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.quakerbird.QBConfig;
import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class ModuleMappingLoader {
    private static final Map<String, String> mappings;

    static {
        b.a("aa7913fd82bdbfa072bac7d33b99e062");
        mappings = new HashMap<>();
    }

    static void loadMappings(Context context) {
        ModuleRegistry.registerDefaultModules();
        String channel = String.valueOf(QBConfig.getInstance(context).appId);
        String filename = "QBModuleMapping_" + channel;
        // Any failure to open or read the file is printed, and the mappings gathered up to that
        // point are kept.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(b.b(filename))))) {

            String lineContent;
            while ((lineContent = bufferedReader.readLine()) != null) {
                if (lineContent.startsWith("#")) continue;
                // Columns are split on colons: for a line such as toast : x : pkg.ToastModule,
                // column 0 gives toast and column 2 gives the class; the middle column is not read
                // here.
                String[] strings = lineContent.split(":");
                if (strings == null || strings.length <= 0) continue;
                String moduleName = strings[0].trim();
                String className = "";
                if (ModuleRegistry.modules.get(moduleName) != null) {
                    Log.d("QBMapping", String.format(Locale.getDefault(), "已存在模块:%s,不注册", moduleName));
                    continue;
                }
                // 第三列为类名时立即注册
                if (strings.length > 2) {
                    className = strings[2].trim();
                    registerBridge(moduleName, className);
                }
                // A line without a third column stores an empty class name, which loadModule
                // treats as not loadable.
                mappings.put(moduleName, className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean loadModule(String moduleName) {
        String className = mappings.get(moduleName);
        // Only names that the file mapped to a non-empty class can be loaded; any unknown name
        // returns false.
        if (!TextUtils.isEmpty(className)) {
           return registerBridge(moduleName, className);
        }
        return false;
    }

    private static boolean registerBridge(String moduleName, String className) {
        try {
            // Here true means only that the class was found. registerModule itself skips classes
            // without PCSBModule, and dispatch then still finds no invoker.
            ModuleRegistry.registerModule(moduleName, Class.forName(className));
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("QBMapping", String.format(Locale.getDefault(), "注册桥失败：moduleName:%s,class:%s", moduleName, className));
            return false;
        }
    }
}
