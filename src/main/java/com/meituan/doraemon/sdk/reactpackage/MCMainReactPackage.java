/*
 * Registers React Native native modules and view managers for the container and, when the class
 * first loads, installs one API environment into MCCommonModule. That environment is a private
 * adapter that answers most queries by forwarding to static SDK holders (MCEnviroment, MCDebug,
 * process and mini-app managers), so module code reads host settings without depending on them
 * directly. Because initAPIEnv runs from the static block, the environment is in place before
 * createNativeModules builds any MCCommonModule.
 */
package com.meituan.doraemon.sdk.reactpackage;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.ab.IMCCustomAB;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.basic.AbsAPIEnviroment;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.basic.MiniAppEviroment;
import com.meituan.doraemon.api.bean.ScanCodeInfo;
import com.meituan.doraemon.api.media.camera.MCReactVideoRecordViewManager;
import com.meituan.doraemon.api.mrn.MCCommonModule;
import com.meituan.doraemon.api.net.interceptors.MCRequestInterceptor;
import com.meituan.doraemon.api.share.IShareAdapter;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.container.MCMiniAppEnvManager;
import com.meituan.doraemon.sdk.debug.IMCDebugAdapter;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MCMainReactPackage implements ReactPackage {

    /**
     * Makes initAPIEnv hand the environment to MCCommonModule at most once per class loader; it is
     * set only after that call returns, so a throw leaves it false and a later call retries.
     */
    private static boolean isAPIEnvInited = false;


    static {
        PaladinResources.register("507653abdebd262c9f56346b257c638f");
        // Runs when the class is initialised, so any path that loads it, including
        // MCMainPackageBuilder, installs the environment.
        initAPIEnv();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new mutable list per call, holding a single MCCommonModule bound to the given context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new MCCommonModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list; callers cannot add to it.
        return Arrays.<ViewManager>asList(
                new MCReactVideoRecordViewManager()
        );
    }

    public static void initAPIEnv() {
        if (!isAPIEnvInited) {
            MCCommonModule.initAPIEnv(new ImplAPIEnviroment());
            isAPIEnvInited = true;
        }

    }

    /**
     * Adapter passed to MCCommonModule.initAPIEnv; it holds no state, and most methods read the
     * current value from a static holder at call time, so later changes in MCEnviroment or MCDebug
     * are seen without reinitialising.
     */
    private static class ImplAPIEnviroment extends AbsAPIEnviroment {

        @Override
        public String getAppVersion() {
            return MCEnviroment.getAppVersion();
        }

        @Override
        public int getAppCatId() {
            return MCEnviroment.getAppCatId();
        }

        @Override
        public String getChannel() {
            return MCEnviroment.getChannel();
        }

        @Override
        public String getSelectCityId() {
            // String.valueOf turns whatever MCEnviroment returns into text, so a city id such as
            // 10 becomes "10".
            return String.valueOf(MCEnviroment.getSelectCityId());
        }

        @Override
        public String getH5Url() {
            return MCEnviroment.getAppH5Url();
        }

        @Override
        public String getNativePrefix() {
            return MCEnviroment.getNativePrefix();
        }

        @Override
        public String getMiniPrefix() {
            return MCEnviroment.getMiniPrefix();
        }

        @Override
        public String getUUID() {
            return MCEnviroment.getUUID();
        }

        @Override
        public String getFingerprint() {
            return MCEnviroment.getFingerprint();
        }

        @Override
        public IMCCustomAB getMCCustomAB() {
            return MCEnviroment.getCustomABProvider();
        }

        @Override
        public boolean isDebug() {
            return MCDebug.isDebug();
        }

        @Override
        public void addNetCacheInfo(String url, long createTime, Map reqHeaders, Map respHeaders) {
            MCDebug.addNetCacheInfo(url, createTime, reqHeaders, respHeaders);
        }

        @Override
        public ScanCodeInfo getScanCodeInfo() {
            return MCEnviroment.getScanCodeInfo();
        }

        @Override
        public IShareAdapter getShareAdapter() {
            return MCEnviroment.getShareAdapter();
        }

        @Override
        public MApiService getMApiService() {
            return MCEnviroment.getMApiService();
        }

        @Override
        public MiniAppEviroment getMiniAppEviroment(Object param) {
            // Mini-app environments are looked up and removed by the same key object in
            // MCMiniAppEnvManager; pass the same param to both.
            return MCMiniAppEnvManager.instance().get(param);
        }

        @Override
        public void removeMiniAppEviroment(Object param) {
            MCMiniAppEnvManager.instance().remove(param);
        }

        @Override
        public Context getAppContext() {
            return MCEnviroment.getAppContext();
        }

        @Override
        public String getLocationAuthKey() {
            return MCEnviroment.getLocationAuthKey();
        }

        @Override
        public String getAppSwimlane() {
            return MCDebug.getAppSwimlane();
        }

        @Override
        public Map<String, MCRequestInterceptor> getChannelRequestInterceptor() {
            return MCEnviroment.getChannelRequestInterceptor();
        }

        @Override
        public Interceptor getDebugHostInterceptor() {
            // Returns null when no debug adapter is registered, so callers must treat a missing
            // host interceptor as normal.
            IMCDebugAdapter adapter = MCDebug.getDebugAdapter();
            if (adapter != null) {
                return adapter.getHostInterceptor();
            }
            return null;
        }

        @Override
        public boolean isMulProcess() {
            return MCProcessHorn.getInstance().isMulProcess();
        }

        @Override
        public AbstractAccountProvider getAccountProvider() {
            return MCEnviroment.getAccountProvider();
        }

        @Override
        public boolean isMainProcess() {
            // Checks against the application context, so the answer reflects the process this code
            // runs in.
            return MCProcessManager.isMainProcess(MCEnviroment.getAppContext());
        }

        @Override
        public String getDoraemonVersion() {
            // Fixed literal, so any change to the reported SDK version is made here.
            return "2.3.10";
        }

        @Override
        public List<MCBaseModule> getCustomMCModuleList(MCContext mcContext){
            // Returns null, not an empty list, so callers must null-check before iterating.
            return null;
        }
    }
}
