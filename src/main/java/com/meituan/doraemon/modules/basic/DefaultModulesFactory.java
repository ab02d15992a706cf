/*
 * Builds the table of modules for one MCContext. createModules creates or empties the shared map,
 * constructs each built-in module with the given context, and registers it through addModule under
 * the name the module reports. addModule throws IllegalArgumentException for an empty name or a
 * name already present, so one bad module aborts the whole build and leaves the map partly filled.
 * The same map instance is reused and returned on every call, so a second call clears and refills
 * the map handed out by the first.
 */
package com.meituan.doraemon.modules.basic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.modules.MCAudioPlayerModule;
import com.meituan.doraemon.modules.MCCacheModule;
import com.meituan.doraemon.modules.MCDeviceModule;
import com.meituan.doraemon.modules.MCEventRouterModule;
import com.meituan.doraemon.modules.MCFileModule;
import com.meituan.doraemon.modules.MCGeneralModule;
import com.meituan.doraemon.modules.MCImageModule;
import com.meituan.doraemon.modules.MCKNBModule;
import com.meituan.doraemon.modules.MCLocationModule;
import com.meituan.doraemon.modules.MCMerchantModule;
import com.meituan.doraemon.modules.MCNetworkModule;
import com.meituan.doraemon.modules.MCPageRouterModule;
import com.meituan.doraemon.modules.MCShareModule;
import com.meituan.doraemon.modules.MCStatisticsModule;
import com.meituan.doraemon.modules.MCUpdateModule;
import com.meituan.doraemon.modules.MCVideoModule;

import java.util.HashMap;
import java.util.Map;

public class DefaultModulesFactory implements IMCModulesFactory {
    /**
     * Created lazily on the first createModules call and kept for the life of the factory; it is
     * never replaced afterwards, only cleared.
     */
    private Map<String, MCBaseModule> moduleMap;

    static {
        b.a("68e2a369983903f9dfbe233d99099fb1");
    }

    @Override
    public
    @NonNull
    Map<String, MCBaseModule> createModules(@NonNull MCContext mcContext) {

        if (moduleMap == null) {
            moduleMap = new HashMap<>();
        } else {
            moduleMap.clear();
        }

        // Modules are keyed by getModuleName, not by class, so a second module reporting an
        // existing name fails here instead of silently replacing the first; the order of these
        // calls has no effect on a HashMap's iteration order.
        addModule(new MCGeneralModule(mcContext));

        //商家信息
        addModule(new MCMerchantModule(mcContext));

        //页面跳转
        addModule(new MCPageRouterModule(mcContext));

        //KNB
        addModule(new MCKNBModule(mcContext));

        //文件模块
        addModule(new MCFileModule(mcContext));

        //缓存模块
        addModule(new MCCacheModule(mcContext));

        //事件通知
        addModule(new MCEventRouterModule(mcContext));

        //统计模块
        addModule(new MCStatisticsModule(mcContext));

        //独立模块更新
        addModule(new MCUpdateModule(mcContext));

        //网络模块
        addModule(new MCNetworkModule(mcContext));

        //图片模块
        addModule(new MCImageModule(mcContext));

        //视频模块
        addModule(new MCVideoModule(mcContext));

        //定位模块
        addModule(new MCLocationModule(mcContext));

        //设备信息模块
        addModule(new MCDeviceModule(mcContext));

        //音频播放模块
        addModule(new MCAudioPlayerModule(mcContext));

        //分享模块
        addModule(new MCShareModule(mcContext));

        return moduleMap;
    }

    /**
     * Reads moduleMap without a null check, so it may only run after createModules has set the
     * map; TextUtils.isEmpty refuses both a null name and "".
     */
    private void addModule(@NonNull MCBaseModule module) {
        String moduleName = module.getModuleName();
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("Invalid module name (module name is empty)");
        }

        if (moduleMap.containsKey(moduleName)) {
            throw new IllegalArgumentException("Invalid module name (duplicate module name \"" + moduleName + "\")");
        }

        moduleMap.put(moduleName, module);
    }
}
