/*
 * Keeps process-wide static state for the mini-app container. Host code fills it through setters,
 * and many getters read through the MCLauncher.IEnvironment delegate set by setiEnv, falling back
 * to a default when that delegate is absent. Per-package start times and process states live in
 * two lazily created maps, and timings go to one shared MCPerformance. Horn-debug, process-mode
 * and log settings are forwarded to MCHorn, MCProcessHorn and MCLog. Only the initialized flag is
 * read and written under a lock.
 */
package com.meituan.doraemon.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.ab.IMCCustomAB;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.bean.ScanCodeInfo;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.net.interceptors.MCRequestInterceptor;
import com.meituan.doraemon.api.share.IShareAdapter;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.ab.MCHorn;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.base.MCPerformance;
import com.meituan.doraemon.sdk.device.IMCPrint;
import com.meituan.doraemon.sdk.launcher.MCLauncher;
import com.meituan.doraemon.sdk.provider.IMCFmpProvider;
import com.meituan.doraemon.sdk.provider.IPushTokenProvider;
import com.meituan.hotel.android.compat.bean.CityBean;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.HashMap;
import java.util.Map;

/**
 * 收集MiniApp容器的环境属性已经一些运行时的环境属性以供内部代码使用
 */
public class MCEnviroment {
    /**
     * Launch failure reasons, each pairing a numeric code from 10001 to 10004 with a message.
     */
    public enum LauncherCode {
        LAUNCHER_CODE_INVALID_PARAMS(10001, "启动必要参数缺失（miniappid/uri)"),
        LAUNCHER_CODE_INSTALL_INVALID_ERROR(10002, "安装包校验不通过"),
        LAUNCHER_CODE_NET_INVALID_ERROR(10003, "网络异常"),
        LAUNCHER_CODE_CONFIG_INVALID_ERROR(10004, "读取配置信息异常");
        /**
         * Public and not final, so code and message are read directly from each constant.
         */
        public int code;
        public String message;

        LauncherCode(int code, String msg) {
            this.code = code;
            this.message = msg;
        }
    }

    static {
        b.a("c3d239253cd9d9a1ff8f73d0da1e23f7");
    }

    public static final String SDK_VERSION = "2.3.10";
    public static final String SDK_BASE_VERSION = "0.0.1";
    public static final String SDK_COMMON_VERSION = "2.3.10";
    public static final String OS = "android";
    public static String STORAGE_PATH;
    public static final int PROCESS_SINGLE = 1;
    public static final int PROCESS_MUL = 2;
    public static final String CONFIG_PROPERTIES = "config.properties";
    /**
     * No setter here; getAppContext returns this public field as it stands, which is null until
     * something assigns it.
     */
    public static Context appContext;
    /**
     * Accessed only through the synchronized isInitialized and setInitialized, which share the
     * class lock.
     */
    private static boolean isInitialized = false;
    private static MApiService mApiService;
    private static IMCFmpProvider sFmpProvider;
    private static IShareAdapter iShareAdapter;
    private static ScanCodeInfo sScanCodeInfo;
    private static String LocationAuthKey;
    private static IPushTokenProvider mPushTokenProvider;
    /**
     * Both maps are keyed by package name and stay null until the first put into that map.
     */
    private static Map<String, Long> processStartPageTimes;
    private static Map<String, Integer> processStates;
    private static IMCPrint imcPrint;
    /**
     * Created when the class loads and never replaced here, so the set*Time methods and
     * getPerformance all share this instance.
     */
    private static MCPerformance performance = new MCPerformance();
    private static Map<String, MCRequestInterceptor> mChannelRequestInterceptorMap;

    public static void setCallFactory(RawCall.Factory callFactory) {
        MCEnviroment.callFactory = callFactory;
    }

    public static void setStatisticsMockUrl(String statisticsMockUrl) {
        // An empty or null url removes the cached entry instead of storing an empty value.
        if (TextUtils.isEmpty(statisticsMockUrl)) {
            MCCacheManager.getDefaultInstance().removeStorage("statisticsMockUrl");
        } else {
            MCCacheManager.getDefaultInstance().setStorage("statisticsMockUrl", statisticsMockUrl);
        }
    }

    public static RawCall.Factory getCallFactory() {
        return callFactory;
    }

    /**
     * Declared after its accessors; static field order does not matter to methods, and the value
     * is null until setCallFactory runs.
     */
    private static RawCall.Factory callFactory = null;

    public static void forceProcessMode(int processMode) {
        // Only forwards to MCProcessHorn; the mode is not stored here.
        MCProcessHorn.getInstance().forceProcessMode(processMode);
    }

    public static void setMApiService(MApiService mApiService) {
        MCEnviroment.mApiService = mApiService;
    }

    public static MApiService getMApiService() {
        return mApiService;
    }

    public static String getPushToken() {
        // Returns null when no provider has been set.
        if (mPushTokenProvider != null) {
            return mPushTokenProvider.getPushToken();
        }
        return null;
    }

    public static void setPushTokenProvider(IPushTokenProvider pushTokenProvider) {
        // Replacing the provider changes what getPushToken returns from then on, and passing null
        // makes it return null.
        MCEnviroment.mPushTokenProvider = pushTokenProvider;
    }

    public static void setiEnv(MCLauncher.IEnvironment iEnv) {
        MCEnviroment.iEnv = iEnv;
    }

    /**
     * Source for the app name, category id, version, H5 url, UUID, prefixes, fingerprint and
     * account provider; while it is null those getters return their defaults.
     */
    private static MCLauncher.IEnvironment iEnv;

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppName() {
        // Each delegate getter starts from a default and replaces it only when iEnv is set; the
        // delegate's own result, even null, is returned as given.
        String miniAppEnviromentName = "";
        if (iEnv != null) {
            miniAppEnviromentName = iEnv.getAppName();
        }
        return miniAppEnviromentName;
    }

    public static int getAppCatId() {
        // -1 is returned while iEnv is unset.
        int appCatId = -1;
        if (iEnv != null) {
            appCatId = iEnv.getAppCatId();
        }
        return appCatId;
    }

    public static String getAppVersion() {
        String appVersion = "";
        if (iEnv != null) {
            appVersion = iEnv.getAppVersion();
        }
        return appVersion;
    }

    public static String getAppH5Url() {
        String appH5Url = "";
        if (iEnv != null) {
            appH5Url = iEnv.getH5Url();
        }
        return appH5Url;
    }

    public static String getUUID() {
        // Empty string while iEnv is unset; getDeviceId also falls back to this value.
        String uuid = "";
        if (iEnv != null) {
            uuid = iEnv.getUUID();
        }
        return uuid;
    }

    public static String getNativePrefix() {
        String nativePrefix = "";
        if (iEnv != null) {
            nativePrefix = iEnv.getNativePrefix();
        }
        return nativePrefix;
    }

    public static String getMiniPrefix() {
        String miniPrefix = "";
        if (iEnv != null) {
            miniPrefix = iEnv.getMiniPrefix();
        }
        return miniPrefix;
    }

    private static String channel = "";

    public static String getChannel() {
        return channel;
    }

    /**
     * Stores the value as given, so getChannel returns the empty default only until the first
     * call.
     */
    public static void setChannel(String channel) {
        MCEnviroment.channel = channel;
    }

    private static String deviceId = "";

    public static String getDeviceId() {
        // An explicitly set id wins. Example: with deviceId empty and iEnv set, the result is
        // iEnv.getUUID(), the same as getUUID; with both unset it is an empty string.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (iEnv != null) {
            return iEnv.getUUID();
        } else {
            return "";
        }
    }

    public static void setDeviceId(String deviceId) {
        // Setting an empty or null id makes getDeviceId fall back to iEnv again.
        MCEnviroment.deviceId = deviceId;
    }

    public static String getFingerprint() {
        String fingerprint = "";
        if (iEnv != null) {
            fingerprint = iEnv.getFingerprint();
        }
        return fingerprint;
    }

    private static int versionCode = 0;

    public static int getVersionCode() {
        return versionCode;
    }

    public static void setVersionCode(int versionCode) {
        MCEnviroment.versionCode = versionCode;
    }

    private static String buildNumber = "";

    public static String getBuildNumber() {
        return buildNumber;
    }

    public static void setBuildNumber(String buildNumber) {
        MCEnviroment.buildNumber = buildNumber;
    }

    private static String networkStatus = "";

    public static String getNetworkStatus() {
        return networkStatus;
    }

    public static void setNetworkStatus(String networkStatus) {
        MCEnviroment.networkStatus = networkStatus;
    }

    private static long locationCityId = 0L;

    public static long getLocationCityId() {
        return locationCityId;
    }

    public static void setLocationCityId(long locationCityId) {
        MCEnviroment.locationCityId = locationCityId;
    }

    private static long selectCityId = 0L;

    public static long getSelectCityId() {
        return selectCityId;
    }

    public static void setSelectCityId(long selectCityId) {
        MCEnviroment.selectCityId = selectCityId;
    }

    /**
     * Defaults to false until setInternalApp is called.
     */
    private static boolean isInternalApp = false;
    private static CityBean cityInfo = null;

    public static CityBean getCityInfo() {
        return cityInfo;
    }

    public static void setCityInfo(CityBean cityInfo) {
        MCEnviroment.cityInfo = cityInfo;
    }

    public static String getPerfAppToken() {
        return perfAppToken;
    }

    public static void setPerfAppToken(String perfAppToken) {
        MCEnviroment.perfAppToken = perfAppToken;
    }

    private static String perfAppToken;

    public static String getPerfAppName() {
        return perfAppName;
    }

    public static void setPerfAppName(String perfAppName) {
        MCEnviroment.perfAppName = perfAppName;
    }

    private static String perfAppName;

    public static String getPerfDebugAppToken() {
        return perfDebugAppToken;
    }

    public static void setPerfDebugAppToken(String perfDebugAppToken) {
        MCEnviroment.perfDebugAppToken = perfDebugAppToken;
    }

    private static String perfDebugAppToken;

    public static String getPerfDebugAppName() {
        return perfDebugAppName;
    }

    public static void setPerfDebugAppName(String perfDebugAppName) {
        MCEnviroment.perfDebugAppName = perfDebugAppName;
    }

    private static String perfDebugAppName;

    public static boolean isInternalApp() {
        return isInternalApp;
    }

    public static void setInternalApp(boolean isInternalApp) {
        MCEnviroment.isInternalApp = isInternalApp;
    }

    /**
     * Returns null when iEnv is unset.
     */
    public static AbstractAccountProvider getAccountProvider() {
        if (iEnv != null) {
            return iEnv.getAccountProvider();
        }
        return null;
    }

    public static long getStartPageTime(String packageName) {
        // Returns 0 for an empty name, before any put, or for an unknown package, so 0 cannot be
        // told apart from a stored 0.
        if (TextUtils.isEmpty(packageName) || processStartPageTimes == null) {
            return 0;
        }
        // The null check comes first because unboxing a missing Long to the long return type would
        // throw NullPointerException.
        if (processStartPageTimes.get(packageName) == null) {
            return 0;
        } else {
            return processStartPageTimes.get(packageName);
        }
    }

    public static void putStartPageTime(String packageName, long startPageTime) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Created on first use; a later put for the same package replaces the earlier time.
        if (processStartPageTimes == null) {
            processStartPageTimes = new HashMap<>();
        }
        processStartPageTimes.put(packageName, startPageTime);
    }

    public static void removeStartPageTime(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Removing before any put is a no-op rather than creating the map.
        if (processStartPageTimes == null) {
            return;
        }
        processStartPageTimes.remove(packageName);
    }

    public static int getProcessState(String packageName) {
        // Same defaults as getStartPageTime: 0 for an empty name, no map yet, or an unknown
        // package.
        if (TextUtils.isEmpty(packageName) || processStates == null) {
            return 0;
        }
        // Checked before returning because unboxing a missing Integer would throw
        // NullPointerException.
        if (processStates.get(packageName) == null) {
            return 0;
        } else {
            return processStates.get(packageName);
        }
    }

    public static void putProcessState(String packageName, int state) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (processStates == null) {
            // Created on first use; a later put for the same package overwrites the state.
            processStates = new HashMap<>();
        }
        processStates.put(packageName, state);
    }

    public static void removeProcessState(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // No map means nothing to remove.
        if (processStates == null) {
            return;
        }
        processStates.remove(packageName);
    }

    public static int count = 0;

    public static String getLocationAuthKey() {
        return LocationAuthKey;
    }

    public static void setLocationAuthKey(String locationAuthKey) {
        LocationAuthKey = locationAuthKey;
    }

    public static IMCFmpProvider getFmpProvider() {
        return sFmpProvider;
    }

    public static void setFmpProvider(IMCFmpProvider fmpProvider) {
        sFmpProvider = fmpProvider;
    }

    public static boolean getHornDebug() {
        // Delegates to MCHorn, so the debug IPC handler's reads and writes of this flag both go
        // through MCHorn.
        return MCHorn.getHornDebug();
    }

    public static void setHornDebug(boolean hornDebug) {
        MCHorn.setHornDebug(hornDebug);
    }

    public static synchronized boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Synchronized on the class, so a reader in isInitialized sees the value written here.
     */
    public static synchronized void setInitialized(boolean isInitialized) {
        MCEnviroment.isInitialized = isInitialized;
    }

    public static IShareAdapter getShareAdapter() {
        return iShareAdapter;
    }

    public static void setShareAdapter(IShareAdapter shareAdapter) {
        iShareAdapter = shareAdapter;
    }

    public static void setScanCodeInfo(ScanCodeInfo scanCodeInfo) {
        sScanCodeInfo = scanCodeInfo;
    }

    public static ScanCodeInfo getScanCodeInfo() {
        return sScanCodeInfo;
    }

    public static MCPerformance getPerformance() {
        return performance;
    }

    /**
     * These set*Time methods forward to the shared performance object; install, first-screen and
     * page-load times are keyed by mini-app id.
     */
    public static void setSDKInitTime(long sdkInitTime) {
        performance.setSDKInitTime(sdkInitTime);
    }

    public static void setInstallTime(String miniAppId, long installTime) {
        performance.addInstallTime(miniAppId, installTime);
    }

    public static void setFSTime(String miniAppId, long firScreenTime) {
        performance.addFSTime(miniAppId, firScreenTime);
    }

    public static void setPageLoadTime(String miniAppId, long pageLoadTime) {
        performance.addPageLoadTime(miniAppId, pageLoadTime);
    }

    public static void setChannelRequestInterceptor(Map<String, MCRequestInterceptor> interceptors) {
        // Keeps the caller's map reference as given, so later changes to that map show through
        // getChannelRequestInterceptor.
        mChannelRequestInterceptorMap = interceptors;
    }

    public static Map<String, MCRequestInterceptor> getChannelRequestInterceptor() {
        return mChannelRequestInterceptorMap;
    }

    private static IMCCustomAB customABProvider;

    public static IMCCustomAB getCustomABProvider() {
        return customABProvider;
    }

    public static void setCustomABProvider(IMCCustomAB abProvider) {
        MCEnviroment.customABProvider = abProvider;
    }

    public static IMCPrint getMCPrint() {
        return imcPrint;
    }

    public static void setMCPrint(IMCPrint imcPrint) {
        MCEnviroment.imcPrint = imcPrint;
    }

    public static void setLoganSupportInSubProcess(boolean isLoganSupportInSubProcess) {
        // Only forwards to MCLog; nothing is stored here.
        MCLog.setLoganSupportInSubProcess(isLoganSupportInSubProcess);
    }
}
