/*
 * Extends the base factory with five extra modules and holds a static table mapping each method
 * name to the class of the module that owns it. getMCBaseModuleList copies the superclass's
 * fifteen modules and appends five more, so the base createModules validates all twenty together
 * with the custom modules. getMethodsMap builds the table once under the class lock by calling
 * addMethod for each name. addMethod rejects empty and duplicate names, so each method name
 * resolves to exactly one module class.
 */
package com.meituan.doraemon.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.modules.MCCacheModule;
import com.meituan.doraemon.api.modules.MCDeviceModule;
import com.meituan.doraemon.api.modules.MCEventRouterModule;
import com.meituan.doraemon.api.modules.MCFileModule;
import com.meituan.doraemon.api.modules.MCGeneralModule;
import com.meituan.doraemon.api.modules.MCImageModule;
import com.meituan.doraemon.api.modules.MCLocationModule;
import com.meituan.doraemon.api.modules.MCMerchantModule;
import com.meituan.doraemon.api.modules.MCNetworkModule;
import com.meituan.doraemon.api.modules.MCPageRouterModule;
import com.meituan.doraemon.api.modules.MCPreloadModule;
import com.meituan.doraemon.api.modules.MCShareModule;
import com.meituan.doraemon.api.modules.MCShareStorageModule;
import com.meituan.doraemon.api.modules.MCStatisticsModule;
import com.meituan.doraemon.api.modules.MCVideoModule;
import com.meituan.doraemon.modules.MCKNBModule;
import com.meituan.doraemon.modules.MCMapModule;
import com.meituan.doraemon.modules.MCUpdateModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultModulesFactory extends DefaultBaseModulesFactory {
    static {
        b.a("9fe1e388d8cecc0891ef0550c1d0e74b");
    }

    /**
     * Static and built once, so every factory instance and caller share the same table. It stays
     * null until the first getMethodsMap call.
     */
    private static Map<String, Class<? extends MCBaseModule>> methodsMap;

    @Override
    protected List<MCBaseModule> getMCBaseModuleList(MCContext mcContext) {
        List modules = new ArrayList();
        List<MCBaseModule> moudles = super.getMCBaseModuleList(mcContext);
        // A null or empty superclass list is skipped, and the five modules below are still added.
        if (moudles != null && !moudles.isEmpty()) {
            modules.addAll(moudles);
        }

        // These five join the fifteen inherited modules. Their names must not clash with the base
        // modules or with custom modules, because addModule throws on duplicates.
        modules.add(new MCMerchantModule(mcContext));
        modules.add(new MCEventRouterModule(mcContext));
        modules.add(new MCKNBModule(mcContext));
        modules.add(new MCUpdateModule(mcContext));
        modules.add(new MCMapModule(mcContext));
        return modules;
    }

    /**
     * Synchronized on the class so that concurrent first calls build the table only once. The
     * returned map is the static map itself. It is assigned before it is filled, so if an
     * addMethod call throws, methodsMap stays non-null and partly filled, and later calls return
     * it as is without rebuilding.
     */
    public static synchronized Map<String, Class<? extends MCBaseModule>> getMethodsMap() {
        if (methodsMap == null) {
            methodsMap = new HashMap<>();
            // The table holds 87 names in total, grouped by module. Keys are global, so a name can
            // belong to only one module. These first five go to MCCacheModule.
            addMethod("setStorage", MCCacheModule.class);
            addMethod("getStorage", MCCacheModule.class);
            addMethod("removeStorage", MCCacheModule.class);
            addMethod("clearStorage", MCCacheModule.class);
            addMethod("getStorageInfo", MCCacheModule.class);
            // Fifteen device-module names. getNetworkType is routed here rather than to
            // MCNetworkModule, so no other module may register that name.
            addMethod("makePhoneCall", MCDeviceModule.class);
            addMethod("setClipboardData", MCDeviceModule.class);
            addMethod("getClipboardData", MCDeviceModule.class);
            addMethod("onUserCaptureScreen", MCDeviceModule.class);
            addMethod("offUserCaptureScreen", MCDeviceModule.class);
            addMethod("setScreenBrightness", MCDeviceModule.class);
            addMethod("getScreenBrightness", MCDeviceModule.class);
            addMethod("setKeepScreenOn", MCDeviceModule.class);
            addMethod("getNetworkType", MCDeviceModule.class);
            addMethod("onNetworkStatusChange", MCDeviceModule.class);
            addMethod("offNetworkStatusChange", MCDeviceModule.class);
            addMethod("scanCode", MCDeviceModule.class);
            addMethod("sendSMS", MCDeviceModule.class);
            addMethod("print", MCDeviceModule.class);
            addMethod("currentSNTPTime", MCDeviceModule.class);
            // Three event-router names.
            addMethod("subscribe", MCEventRouterModule.class);
            addMethod("unSubscribe", MCEventRouterModule.class);
            addMethod("send", MCEventRouterModule.class);
            // Fourteen file-module names.
            addMethod("mkdir", MCFileModule.class);
            addMethod("rmdir", MCFileModule.class);
            addMethod("readdir", MCFileModule.class);
            addMethod("readFile", MCFileModule.class);
            addMethod("writeFile", MCFileModule.class);
            addMethod("delete", MCFileModule.class);
            addMethod("exists", MCFileModule.class);
            addMethod("appendFile", MCFileModule.class);
            addMethod("saveFile", MCFileModule.class);
            addMethod("rename", MCFileModule.class);
            addMethod("copyFile", MCFileModule.class);
            addMethod("getSavedFileList", MCFileModule.class);
            addMethod("removeSavedFile", MCFileModule.class);
            addMethod("getFileInfo", MCFileModule.class);
            // Eleven general-module names.
            addMethod("getSystemInfo", MCGeneralModule.class);
            addMethod("getUserInfo", MCGeneralModule.class);
            addMethod("getAppInfo", MCGeneralModule.class);
            addMethod("logan", MCGeneralModule.class);
            addMethod("getFingerprint", MCGeneralModule.class);
            addMethod("getAB", MCGeneralModule.class);
            addMethod("authorize", MCGeneralModule.class);
            addMethod("getSetting", MCGeneralModule.class);
            addMethod("openSetting", MCGeneralModule.class);
            addMethod("login", MCGeneralModule.class);
            addMethod("logout", MCGeneralModule.class);
            // Seven image-module names.
            addMethod("chooseImage", MCImageModule.class);
            addMethod("uploadImage", MCImageModule.class);
            addMethod("clipImage", MCImageModule.class);
            addMethod("previewImage", MCImageModule.class);
            addMethod("saveImageToPhotosAlbum", MCImageModule.class);
            addMethod("getImageInfo", MCImageModule.class);
            addMethod("compressImage", MCImageModule.class);
            // Six location-module names.
            addMethod("startLocationUpdate", MCLocationModule.class);
            addMethod("startLocationUpdateBackground", MCLocationModule.class);
            addMethod("stopLocationUpdate", MCLocationModule.class);
            addMethod("onLocationChange", MCLocationModule.class);
            addMethod("offLocationChange", MCLocationModule.class);
            addMethod("getLocation", MCLocationModule.class);
            // MCMerchantModule registers a single name.
            addMethod("getMerchantInfo", MCMerchantModule.class);
            // Four network-module names.
            addMethod("request", MCNetworkModule.class);
            addMethod("mapi", MCNetworkModule.class);
            addMethod("uploadFile", MCNetworkModule.class);
            addMethod("downloadFile", MCNetworkModule.class);
            // Five page-router names, followed by the single MCShareModule name.
            addMethod("navigateTo", MCPageRouterModule.class);
            addMethod("navigateToForResult", MCPageRouterModule.class);
            addMethod("setResult", MCPageRouterModule.class);
            addMethod("redirectTo", MCPageRouterModule.class);
            addMethod("quit", MCPageRouterModule.class);
            addMethod("share", MCShareModule.class);
            // Three share-storage names, then two video names.
            addMethod("setShareStorage", MCShareStorageModule.class);
            addMethod("getShareStorage", MCShareStorageModule.class);
            addMethod("removeShareStorage", MCShareStorageModule.class);
            addMethod("chooseVideo", MCVideoModule.class);
            addMethod("saveVideoToPhotosAlbum", MCVideoModule.class);
            // Eight statistics names.
            addMethod("writePageView", MCStatisticsModule.class);
            addMethod("writePageDisappear", MCStatisticsModule.class);
            addMethod("writeModelView", MCStatisticsModule.class);
            addMethod("writeModelClick", MCStatisticsModule.class);
            addMethod("writeModelEdit", MCStatisticsModule.class);
            addMethod("writeBizOrder", MCStatisticsModule.class);
            addMethod("writeBizPay", MCStatisticsModule.class);
            addMethod("setTag", MCStatisticsModule.class);
            // Two preload names close the table.
            addMethod("preLoadBundle", MCPreloadModule.class);
            addMethod("preLoadBundleDeep", MCPreloadModule.class);
        }

        return methodsMap;
    }

    protected static void addMethod(@NonNull String methodName, @NonNull Class<? extends MCBaseModule> moduleClass) {
        // Must only be called after methodsMap has been created, as getMethodsMap does. Before
        // that, methodsMap is null and the containsKey check below throws.
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("Invalid module name (method name is empty)");
        } else if (methodsMap.containsKey(methodName)) {
            throw new IllegalArgumentException("Invalid module name (duplicate method name \"" + methodName + "\")");
        } else {
            methodsMap.put(methodName, moduleClass);
        }
    }
}
