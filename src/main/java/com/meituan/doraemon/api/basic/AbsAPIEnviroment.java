/*
 * Base environment that supplies defaults for the optional parts of the IAPIEnviroment interfaces:
 * null services and interceptors, no debug mode, a single main process, and version and city id
 * both "0". Subclasses still implement the rest, such as app version, context, native prefix and
 * account provider.
 */
package com.meituan.doraemon.api.basic;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.doraemon.api.bean.ScanCodeInfo;
import com.meituan.doraemon.api.net.interceptors.MCRequestInterceptor;
import com.meituan.doraemon.api.share.IShareAdapter;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;
import java.util.Map;

public abstract class AbsAPIEnviroment implements IAPIEnviroment.IInjectInfo, IAPIEnviroment.IDebugInfo, IAPIEnviroment.IDoraemonInfo, IAPIEnviroment.IAppInfo, IAPIEnviroment.IEnvInfo {
    /**
     * Lazily created default returned by getMiniAppEviroment and shared by all observers.
     */
    private MiniAppEviroment defMiniAppEviroment;


    @Override
    public String getDoraemonVersion() {
        return "0";
    }

    @Override
    public MApiService getMApiService() {
        return null;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void addNetCacheInfo(String mAppKey, long id, Map bundleMap, Map moduleMap) {
    }

    @Override
    public ScanCodeInfo getScanCodeInfo() {
        return null;
    }

    @Override
    public IShareAdapter getShareAdapter() {
        return null;
    }

    @Override
    public String getMiniPrefix() {
        // Defaults to the subclass's native prefix, so both prefixes match unless a subclass
        // overrides this.
        return getNativePrefix();
    }

    @Override
    public MiniAppEviroment getMiniAppEviroment(Object observer) {

        // Built once on the first call and then reused. The observer argument is ignored, and
        // removeMiniAppEviroment below does nothing, so the same instance stays for the object's
        // lifetime.
        if (defMiniAppEviroment == null) {
            defMiniAppEviroment = new MiniAppEviroment();
            defMiniAppEviroment.setMiniAppName("doraemon");
            defMiniAppEviroment.setMiniAppVersion("0");
            defMiniAppEviroment.setMiniAppId("doraemonid");
        }
        return defMiniAppEviroment;
    }

    @Override
    public void removeMiniAppEviroment(Object observer) {

    }

    @Override
    public boolean isMulProcess() {
        return false;
    }

    @Override
    public boolean isMainProcess() {
        return true;
    }

    @Override
    public List<MCBaseModule> getCustomMCModuleList(MCContext context) {
        return null;
    }

    @Override
    public String getAppSwimlane() {
        return null;
    }

    @Override
    public Map<String, MCRequestInterceptor> getChannelRequestInterceptor() {
        return null;
    }

    @Override
    public Interceptor getDebugHostInterceptor() {
        return null;
    }

    @Override
    public String getSelectCityId() {
        return "0";
    }


}
