/*
 * Registers the built-in bridge modules, then reads an app-specific asset that maps bridge names
 * to class names and registers each listed class by reflection. Every name read from the asset is
 * cached with its class name, or an empty string when none is given. This cache lets
 * reloadModuleClass retry registration later, when a call for a name that is not yet registered
 * arrives.
 */
package com.dianping.quakerbird.controller.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.quakerbird.QBEnvironment;
import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class MappingUtils {
    private static final String TAG = "QBMapping";

    //资产文件名为QBModuleMapping_APPID，每行以":"分割，第一项为moduleName，第三项为类名；以"#"开头的行为注释
    private final static String MODULE_MAPPING = "QBModuleMapping_";
    /**
     * Maps each module name to the class name read from the asset. An empty class name means the
     * line had no class column, and reloads of such names return false.
     */
    private static final Map<String, String> sCachedBridgeMapping = new HashMap<>();

    static {
        b.a("aa7913fd82bdbfa072bac7d33b99e062");
    }

    //初始化全局内置标准桥以及QBModuleMapping
    static void loadModuleMappingFiles(Context context) {
        // Defaults go in first so asset lines cannot replace them, because names that are already
        // registered are skipped below.
        AnnotationUtil.registerDefaultModuleClass();
        String asset = MODULE_MAPPING + QBEnvironment.getQBEnvironment(context).appID;
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(b.b(asset))))) {
            String line;
            while ((line = bf.readLine()) != null) {
                if (line.startsWith("#")) { //过滤注释
                    continue;
                }
                // Example: the line 'foo:x:com.example.Foo' splits into three items, so module foo
                // is registered with class com.example.Foo and the middle item is never read. A
                // line with fewer than three items only caches the name with an empty class.
                String[] items = line.split(":");
                if (items != null && items.length > 0) {
                    String moduleName = items[0].trim();
                    String className = "";
                    if (AnnotationUtil.modules.get(moduleName) != null) {
                        Log.d(TAG, String.format(Locale.getDefault(), "已存在模块:%s,不注册", moduleName));
                        continue;
                    }
                    if (items.length > 2) {
                        className = items[2].trim();
                        registerModuleInfo(moduleName, className);
                    }
                    sCachedBridgeMapping.put(moduleName, className);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按缓存的mapping重新注册模块，用于模块延迟注册
     */
    static boolean reloadModuleClass(String moduleName) {
        String className = sCachedBridgeMapping.get(moduleName);
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        return registerModuleInfo(moduleName, className);
    }

    /**
     * Returns false only when the class cannot be found. A found class without PCSBModule still
     * returns true, although nothing gets registered.
     */
    private static boolean registerModuleInfo(String moduleName, String className) {
        try {
            Class cls = Class.forName(className);
            AnnotationUtil.innerRegisterModuleClass(moduleName, cls);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, String.format(Locale.getDefault(), "注册桥失败：moduleName:%s,class:%s", moduleName, className));
        }
        return false;
    }

}
