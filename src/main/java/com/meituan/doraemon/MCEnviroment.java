/*
 * Process-wide static holder for the host app's environment: the application context, network and
 * API services, the launcher environment callback `iEnv`, and assorted values the host sets
 * (channel, city, versions, perf tokens, adapters). Getters backed by `iEnv` fall back to "" or -1
 * until `setiEnv` is called. The other fields keep their defaults until their setters run. The
 * mock URLs and the horn debug flag are not held in fields. They are read and written through
 * `MCCacheManager`'s default instance. `forceProcessMode` passes straight through to
 * `MCProcessHorn`. Only the initialization flag is accessed under the class lock.
 */
package com.meituan.doraemon;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.ab.MCProcessHorn;
import com.meituan.doraemon.launcher.MCLauncher;
import com.meituan.doraemon.provider.IMCFmpProvider;
import com.meituan.doraemon.scancode.bean.ScanCodeInfo;
import com.meituan.doraemon.share.IShareAdapter;
import com.meituan.doraemon.storage.cache.MCCacheManager;
import com.meituan.hotel.android.compat.bean.a;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.HashMap;
import java.util.Map;

public class MCEnviroment {


    /**
     * Public and without a setter here, so callers assign it directly. `getAppContext` returns it,
     * and `MCHorn.debug` passes it to `Horn`, so it is null until assigned.
     */
    public static Context appContext;
    public static final String SDK_VERSION = "0.3.26";
    public static final String SDK_COMMON_VERSION = "0.3.26";
    public static final String SDK_BASE_VERSION = "0.0.1";
    public final static String OS = "android";
    public final static String CONFIG_PROPERTIES = "config.properties";
    public static String STORAGE_PATH;
    /**
     * These values are what `MCProcessHorn` stores under its cache keys. `isMulProcess` compares
     * only against `PROCESS_MUL`, so any stored value other than 2 means single process.
     */
    public static final int PROCESS_SINGLE = 1;
    public static final int PROCESS_MUL = 2;

    static {
        b.a("2393697ee7efeb7174b0c243de25cfc0");
    }

    private static MApiService mApiService;
    private static MCLauncher.IEnvironment iEnv;
    /**
     * Stays null until `setCallFactory` runs, and `getCallFactory` returns it unchanged.
     */
    private static RawCall.Factory callFactory;

    public static RawCall.Factory getCallFactory() {
        return callFactory;
    }

    public static void setCallFactory(RawCall.Factory factory) {
        MCEnviroment.callFactory = factory;
    }

    /**
     * A non-empty URL is stored under "mockUrl". A null or empty URL removes the key, so
     * `enableMock("")` has the same effect as `disableMock()`.
     */
    public static void enableMock(String url) {
        if (!TextUtils.isEmpty(url)) {
            MCCacheManager.getDefaultInstance().setStorage("mockUrl", url);
        } else {
            MCCacheManager.getDefaultInstance().removeStorage("mockUrl");
        }
    }

    public static void disableMock() {
        MCCacheManager.getDefaultInstance().removeStorage("mockUrl");
    }

    /**
     * Uses the same rule as `enableMock`, but on the "statisticsMockUrl" key. Passing null or ""
     * is the only way to clear that key.
     */
    public static void setStatisticsMockUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            MCCacheManager.getDefaultInstance().setStorage("statisticsMockUrl", url);
        } else {
            MCCacheManager.getDefaultInstance().removeStorage("statisticsMockUrl");
        }
    }

    /**
     * This writes the `force_mulprocess` key, which takes precedence over the horn value.
     * `MCProcessHorn` caches its strategy on first read and this call does not clear that cache,
     * so it changes `isMulProcess` only if it runs before the first read in that instance.
     */
    public static void forceProcessMode(int mode) {
        MCProcessHorn.getInstance().forceProcessMode(mode);
    }


    public static void setMApiService(MApiService service) {
        MCEnviroment.mApiService = service;
    }

    public static MApiService getMApiService() {
        return mApiService;
    }


    /**
     * Launcher failure codes 10001 to 10004, each paired with a readable message.
     */
    public enum LauncherCode {
        LAUNCHER_CODE_INVALID_PARAMS(10001, "启动必要参数缺失（miniappid/uri)"),
        LAUNCHER_CODE_INSTALL_INVALID_ERROR(10002, "安装包校验不通过"),
        LAUNCHER_CODE_NET_INVALID_ERROR(10003, "网络异常"),
        LAUNCHER_CODE_CONFIG_INVALID_ERROR(10004, "读取配置信息异常");

        public int code;
        public String message;

        private LauncherCode(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Until this is set, every `iEnv`-backed getter below returns its fallback.
     */
    public static void setiEnv(MCLauncher.IEnvironment iEnv) {
        MCEnviroment.iEnv = iEnv;
    }


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns "" when `iEnv` is unset. `MCProcessHorn`'s horn callback ignores results while this
     * is empty.
     */
    public static String getAppName() {
        if (iEnv != null) {
            return iEnv.getAppName();
        } else {
            return "";
        }
    }

    /**
     * -1 is the sentinel for an unset environment, not a real category id.
     */
    public static int getAppCatId() {
        if (iEnv != null) {
            return iEnv.getAppCatId();
        } else {
            return -1;
        }
    }

    public static String getAppVersion() {
        if (iEnv != null) {
            return iEnv.getAppVersion();
        } else {
            return "";
        }
    }

    public static String getAppH5Url() {
        if (iEnv != null) {
            return iEnv.getH5Url();
        } else {
            return "";
        }
    }

    public static String getUUID() {
        if (iEnv != null) {
            return iEnv.getUUID();
        } else {
            return "";
        }
    }

    public static String getNativePrefix() {
        if (iEnv != null) {
            return iEnv.getNativePrefix();
        } else {
            return "";
        }
    }

    public static String getMiniPrefix() {
        if (iEnv != null) {
            return iEnv.getMiniPrefix();
        } else {
            return "";
        }
    }

    /**
     * Defaults to "" rather than null, so callers can concatenate it before `setChannel` runs.
     */
    private static String channel = "";

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        MCEnviroment.channel = channel;
    }

    /**
     * Reads the same `iEnv.getUUID()` value as `getUUID`, so both always return the same string.
     */
    public static String getDeviceId() {
        if (iEnv != null) {
            return iEnv.getUUID();
        } else {
            return "";
        }
    }

    public static String getFingerprint() {
        if (iEnv != null) {
            return iEnv.getFingerprint();
        } else {
            return "";
        }
    }

    public static String getSiua() {
        if (iEnv != null) {
            return iEnv.getSiua();
        } else {
            return "";
        }
    }

    /**
     * The int and string fields below default to 0 and "" until their setters run.
     */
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

    /**
     * City ids default to 0 until set. Location and selected city are held separately.
     */
    private static long locationCityId = 0;

    public static long getLocationCityId() {
        return locationCityId;
    }

    public static void setLocationCityId(long locationCityId) {
        MCEnviroment.locationCityId = locationCityId;
    }

    private static long selectCityId = 0;

    public static long getSelectCityId() {
        return selectCityId;
    }

    public static void setSelectCityId(long selectCityId) {
        MCEnviroment.selectCityId = selectCityId;
    }

    private static boolean isInternalApp = false;
    /**
     * 直接获取城市信息
     */
    private static a cityInfo = null;

    public static a getCityInfo() {
        return cityInfo;
    }

    public static void setCityInfo(a cityInfo) {
        MCEnviroment.cityInfo = cityInfo;
    }

    /**
     * Unlike the "" defaults above, the perf token and name fields start as null.
     */
    private static String perfAppToken;
    private static String perfAppName;

    public static String getPerfAppToken() {
        return perfAppToken;
    }

    public static void setPerfAppToken(String perfAppToken) {
        MCEnviroment.perfAppToken = perfAppToken;
    }

    public static String getPerfAppName() {
        return perfAppName;
    }

    public static void setPerfAppName(String perfAppName) {
        MCEnviroment.perfAppName = perfAppName;
    }


    private static String perfDebugAppToken;
    private static String perfDebugAppName;

    public static String getPerfDebugAppToken() {
        return perfDebugAppToken;
    }

    public static void setPerfDebugAppToken(String perfDebugAppToken) {
        MCEnviroment.perfDebugAppToken = perfDebugAppToken;
    }

    public static String getPerfDebugAppName() {
        return perfDebugAppName;
    }

    public static void setPerfDebugAppName(String perfDebugAppName) {
        MCEnviroment.perfDebugAppName = perfDebugAppName;
    }


    public static boolean isInternalApp() {
        return isInternalApp;
    }

    public static void setInternalApp(boolean isInternalApp) {
        MCEnviroment.isInternalApp = isInternalApp;
    }

    /**
     * Created lazily by the first `putStartPageTime`, so it is null until then.
     */
    private static Map<String, Long> processStartPageTimes;

    /**
     * A null map, an empty name and a missing key all return 0. Checking `get` for null before
     * returning avoids unboxing a null `Long`. Example: before any put, `getStartPageTime("p")` is
     * 0; after `putStartPageTime("p", 1500)` it is 1500.
     */
    public static long getStartPageTime(String processName) {
        if (TextUtils.isEmpty(processName) || processStartPageTimes == null) {
            return 0;
        } else {
            if (processStartPageTimes.get(processName) == null) {
                return 0;
            } else {
                return processStartPageTimes.get(processName);
            }
        }
    }

    /**
     * A null or empty name is ignored. A second put for the same process overwrites the earlier
     * time.
     */
    public static void putStartPageTime(String processName, long time) {
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        if (processStartPageTimes == null) {
            processStartPageTimes = new HashMap<>();
        }
        processStartPageTimes.put(processName, time);
    }

    /**
     * Does nothing when the map has not been created yet, so removing before any put is harmless.
     */
    public static void removeStartPageTime(String processName) {
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        if (processStartPageTimes == null) {
            return;
        }
        processStartPageTimes.remove(processName);
    }

    /**
     * Null until `setLocationAuthKey` runs.
     */
    private static String LocationAuthKey = null;

    public static String getLocationAuthKey() {
        return LocationAuthKey;
    }

    public static void setLocationAuthKey(String authKey) {
        LocationAuthKey = authKey;
    }

    private static IMCFmpProvider sFmpProvider;

    public static IMCFmpProvider getFmpProvider() {
        return sFmpProvider;
    }

    public static void setFmpProvider(IMCFmpProvider fmpProvider) {
        sFmpProvider = fmpProvider;
    }

    /**
     * Returns false when "MCHornDebug" was never stored. `MCHorn.debug` passes this value to
     * `Horn` for each key it registers.
     */
    public static boolean getHornDebug() {
        return MCCacheManager.getDefaultInstance().getStorage("MCHornDebug", false);
    }

    public static void setHornDebug(boolean isDebug) {
        MCCacheManager.getDefaultInstance().setStorage("MCHornDebug", isDebug);
    }

    private static boolean isInitialized = false;

    /**
     * Only this flag is guarded by the class lock, so a read after `setInitialized` on another
     * thread sees the new value.
     */
    public static synchronized boolean isInitialized() {
        return isInitialized;
    }

    public static synchronized void setInitialized(boolean isInitializedFlag) {
        isInitialized = isInitializedFlag;
    }

    public static int count = 0;

    /**
     * Null until the host supplies an adapter through `setShareAdapter`.
     */
    private static IShareAdapter iShareAdapter;

    public static IShareAdapter getShareAdapter() {
        return iShareAdapter;
    }

    public static void setShareAdapter(IShareAdapter iShareAdapter) {
        MCEnviroment.iShareAdapter = iShareAdapter;
    }

    /**
     * Holds one `ScanCodeInfo` at a time, and each `setScanCodeInfo` replaces the previous one.
     */
    private static ScanCodeInfo sScanCodeInfo;

    public static void setScanCodeInfo(ScanCodeInfo codeInfo) {
        MCEnviroment.sScanCodeInfo = codeInfo;
    }

    public static ScanCodeInfo getScanCodeInfo() {
        return sScanCodeInfo;
    }
}
