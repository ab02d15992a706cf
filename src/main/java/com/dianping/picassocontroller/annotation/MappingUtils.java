/*
 * Reads per-app mapping files from the assets and registers the bridge modules and view wrappers
 * they list. Each file is named by a prefix plus the appID from PicassoEnvironment. Each
 * non-comment line is split on colons: the first field is the bridge name or integer view type,
 * the third is the class name, and the second is not read. Bridge names are also cached with their
 * class names so that reloadModuleClass can register them later.
 */
package com.dianping.picassocontroller.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MappingUtils
 * <p>
 * 注册PCSBModule.Mapping文件中的Module到工程中
 */

class MappingUtils {
    private static final String TAG = "PicassoMapping";
    private static final String MODULE_MAPPING = "PicassoModuleMapping_";
    private static final String VIEW_MAPPING = "PicassoViewMapping_";
    /**
     * Maps each bridge name to its class name. Lines with fewer than three fields store an empty
     * class name, so reloadModuleClass returns false for those bridges.
     */
    private static final Map<String, String> sCachedBridgeMapping = new HashMap<>();

    static void loadModuleMappingFiles(Context context) {
        AnnotationUtil.registerDefaultModuleClass();
        String appId = PicassoEnvironment.getPicassoEnvironment(context).appID;
        String mappingFileName = MODULE_MAPPING + appId;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(mappingFileName)))) {
            // Any exception, including a missing asset, stops reading the rest of the file. Lines
            // already processed stay registered.
            for (String line = null; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] bridgeMapping = line.split(":");
                // split drops trailing empty fields, so a line of only colons gives an empty array
                // and is skipped. An empty line gives one empty field and goes on with an empty
                // bridge name.
                if (bridgeMapping == null || bridgeMapping.length <= 0) {
                    continue;
                }
                String bridgeName = bridgeMapping[0].trim();
                String className = "";
                ModuleInfo info = AnnotationUtil.modules.get(bridgeName);
                // Names that are already registered, such as the built-in modules, are skipped and
                // not cached, so reloadModuleClass never rebinds them.
                if (info != null) {
                    Log.d(TAG, String.format(Locale.getDefault(), "已存在模块:%s,不注册", bridgeName));
                    continue;
                }
                // Example: the line Foo:x:com.a.FooModule registers com.a.FooModule under the name
                // Foo.
                if (bridgeMapping.length >= 3) {
                    className = bridgeMapping[2].trim();
                    registerModuleInfo(bridgeName, className);
                }
                sCachedBridgeMapping.put(bridgeName, className);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    static void loadViewMappingFiles(Context context) {
        String appId = PicassoEnvironment.getPicassoEnvironment(context).appID;
        String mappingFileName = VIEW_MAPPING + appId;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(mappingFileName)))) {
            for (String line = null; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] mapping = line.split(":");
                if (mapping == null || mapping.length <= 0) {
                    continue;
                }
                String viewType = mapping[0].trim();
                if (mapping.length >= 3) {
                    String className = mapping[2].trim();
                    registerViewWrapper(viewType, className);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    private static void registerViewWrapper(String viewType, String className) {
        try {
            // A non-numeric view type throws here and is logged like any other failure. A type
            // that is already in use keeps its first wrapper.
            int intViewType = Integer.valueOf(viewType);
            if (PicassoViewMap.getViewWrapper(intViewType) != null) {
                Log.d(TAG, String.format(Locale.getDefault(), "注册View的Type重复：ViewType:%s,class:%s", viewType, className));
                return;
            }
            Class clz = Class.forName(className);
            // The class needs an accessible no-argument constructor and must extend
            // BaseViewWrapper. Otherwise the exception is logged and nothing is added.
            PicassoViewMap.addCreator(intViewType, (BaseViewWrapper) clz.newInstance());
        } catch (Exception e) {
            Log.e(TAG, String.format(Locale.getDefault(), "注册View失败：ViewType:%s,class:%s", viewType, className));
            e.printStackTrace();
        }
    }

    /**
     * 按缓存的映射重新注册PCSModule
     *
     * @param bridgeName bridge名称
     * @return 注册是否成功
     */
    static boolean reloadModuleClass(String bridgeName) {
        String className = sCachedBridgeMapping.get(bridgeName);
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        return registerModuleInfo(bridgeName, className);
    }

    /**
     * 反射注册到环境中
     */
    private static boolean registerModuleInfo(String bridgeName, String className) {
        // Only a missing class counts as failure. A class that is found returns true even when
        // innerRegisterModuleClass registers nothing for it.
        boolean success = true;
        try {
            Class clz = Class.forName(className);
            AnnotationUtil.innerRegisterModuleClass(bridgeName, clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, String.format(Locale.getDefault(), "注册桥失败：moduleName:%s,class:%s", bridgeName, className));
            success = false;
        }
        return success;
    }
}
