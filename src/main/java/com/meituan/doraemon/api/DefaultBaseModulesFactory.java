/*
 * Builds the name-keyed module table for an MCContext. It takes the list from getMCBaseModuleList,
 * which subclasses override, followed by custom modules from APIEnviroment, and adds each one
 * through addModule. Names must be non-empty and unique across both sources, or createModules
 * throws IllegalArgumentException. The factory keeps one map instance, clears it at the start of
 * every call and returns it, so a map returned by an earlier call is emptied and refilled by the
 * next.
 */
package com.meituan.doraemon.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.IMCModulesFactory;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.modules.MCAudioPlayerModule;
import com.meituan.doraemon.api.modules.MCCacheModule;
import com.meituan.doraemon.api.modules.MCDeviceModule;
import com.meituan.doraemon.api.modules.MCFileModule;
import com.meituan.doraemon.api.modules.MCGeneralModule;
import com.meituan.doraemon.api.modules.MCImageModule;
import com.meituan.doraemon.api.modules.MCLocationModule;
import com.meituan.doraemon.api.modules.MCLogModule;
import com.meituan.doraemon.api.modules.MCNetworkModule;
import com.meituan.doraemon.api.modules.MCPageRouterModule;
import com.meituan.doraemon.api.modules.MCPreloadModule;
import com.meituan.doraemon.api.modules.MCShareModule;
import com.meituan.doraemon.api.modules.MCShareStorageModule;
import com.meituan.doraemon.api.modules.MCStatisticsModule;
import com.meituan.doraemon.api.modules.MCVideoModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DefaultBaseModulesFactory implements IMCModulesFactory {
    private Map<String, MCBaseModule> moduleMap;

    @Override
    @NonNull
    public Map<String, MCBaseModule> createModules(@NonNull MCContext context) {
        if (moduleMap == null) {
            moduleMap = new HashMap<>();
        } else {
            moduleMap.clear();
        }
        List<MCBaseModule> modules = new ArrayList<>();
        // A null list from either source is skipped. Base modules come first, so when a custom
        // module reuses a base name, the custom one is rejected.
        List<MCBaseModule> moduleList = this.getMCBaseModuleList(context);
        if (moduleList != null) {
            modules.addAll(moduleList);
        }

        List<MCBaseModule> mcModuleList = APIEnviroment.getInstance().getCustomMCModuleList(context);
        if (mcModuleList != null) {
            modules.addAll(mcModuleList);
        }

        // Modules from getMCBaseModuleList and the custom modules are put into the returned map.
        for (MCBaseModule tempModule : modules) {
            this.addModule(tempModule);
        }

        return this.moduleMap;
    }

    private void addModule(@NonNull MCBaseModule module) {
        String moduleName = module.getModuleName();
        if (TextUtils.isEmpty(moduleName)) {
            // Throwing here stops createModules partway, leaving moduleMap with only the modules
            // added before the bad one.
            throw new IllegalArgumentException("Invalid module name (module name is empty)");
        } else if (this.moduleMap.containsKey(moduleName)) {
            throw new IllegalArgumentException("Invalid module name (duplicate module name \"" + moduleName + "\")");
        } else {
            this.moduleMap.put(moduleName, module);
        }
    }

    protected List<MCBaseModule> getMCBaseModuleList(MCContext mcContext) {
        // Fifteen modules, each built with the given context. Arrays.asList returns a fixed-size
        // list, so a caller that wants to add more must copy it first, as createModules does.
        return Arrays.asList(new MCBaseModule[]{new MCGeneralModule(mcContext), new MCPageRouterModule(mcContext), new MCFileModule(mcContext), new MCCacheModule(mcContext), new MCStatisticsModule(mcContext), new MCNetworkModule(mcContext), new MCImageModule(mcContext), new MCShareStorageModule(mcContext), new MCVideoModule(mcContext), new MCLocationModule(mcContext), new MCDeviceModule(mcContext), new MCAudioPlayerModule(mcContext), new MCShareModule(mcContext), new MCLogModule(mcContext), new MCPreloadModule(mcContext)});
    }
}
