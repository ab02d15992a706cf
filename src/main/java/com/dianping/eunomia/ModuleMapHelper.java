/*
 * Keeps one shared, process-wide map from string keys to ModuleData, reached through getInstance;
 * the nested holder class creates that single instance when getInstance first touches it.
 */
package com.dianping.eunomia;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

/**
 * model本地存储
 */
public class ModuleMapHelper {

    private Map<String,ModuleData> moduleMap = new HashMap<>();

    static {
        b.a("29dfc38e36851f62ad55abb999d30d7e");
    }

    private ModuleMapHelper(){}

    public static ModuleMapHelper getInstance(){
        return ModuleMapHandler.instance;
    }

    private static class ModuleMapHandler{
        private static ModuleMapHelper instance = new ModuleMapHelper();
    }

    public void addModuleData(String key,ModuleData moduleData){
        // A second put under the same key replaces the earlier ModuleData.
        moduleMap.put(key,moduleData);
    }

    public ModuleData getModuleData(String key){
        // Returns null when nothing was stored under the key.
        return moduleMap.get(key);
    }

}
