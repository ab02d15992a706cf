/*
 * Boots the SDK at app start. It stores the application context, prepares the api environment and
 * network stack, then branches on the process it runs in. In the mini-app process it marks
 * networking as a subprocess and reports creation and init to the main process, with MRN set up
 * for both processes. In the main process MRN is set up for the main process only, and mini-app
 * processes are ended when multi-process mode is off. Whatever the process, it then loads Horn
 * config, installs activity-launch hooks, flags initialization done, starts background warm-up and
 * registers the container plugin provider that maps mini-app URLs to bundles. Nested classes
 * forward values from MCEnviroment and APIEnviroment to MRN, geo and plugin layers.
 */
package com.meituan.doraemon.sdk.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.nvnetwork.NetworkConfig;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.engine.MRNPreRenderUtil;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.time.SntpClock;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.diagnose.DiagnoseEventHandler;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.preload.MCPreloadManager;
import com.meituan.doraemon.api.storage.cache.MCShareCacheManager;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCHorn;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.install.IInstallCallback;
import com.meituan.doraemon.sdk.install.MCInstallManager;
import com.meituan.doraemon.sdk.install.bean.InstallInfo;
import com.meituan.doraemon.sdk.launcher.check.MCLauncherCheck;
import com.meituan.doraemon.sdk.monitor.MCColdStartInitMetricMonitor;
import com.meituan.doraemon.sdk.net.manager.NVNetworkManager;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.reactpackage.MCMainPackageBuilder;
import com.meituan.doraemon.sdk.utils.CommonUtils;
import com.meituan.doraemonpluginframework.sdk.ContainerPluginEnvironment;
import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerStateCallback;
import com.meituan.hotel.android.compat.bean.CityBean;
import com.meituan.hotel.android.compat.geo.GeoService;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.router.HookRouteManager;
import com.sankuai.meituan.router.RouteInstrumentation;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class MCLauncher {

    private static final String TAG = "MCLauncher";

    static {
        PaladinResources.register("");
    }

    /**
     * @param ctx         application对象
     * @param environment 全局环境变量
     */
    public static void init(final Application ctx, final IEnvironment environment) {
        // Must come first: later steps, such as the RouteInstrumentation in hookActivity, read the
        // context back through MCEnviroment.getAppContext().
        MCEnviroment.appContext = ctx;
        // The api layer reads the app's context (storage, Horn cache) before any RN package exists.
        com.meituan.doraemon.sdk.reactpackage.MCMainReactPackage.initAPIEnv();
        NVNetworkManager.initNvNetwork(ctx);
        boolean mulProcess = MCProcessHorn.getInstance().isMulProcess();
        // The monitor brackets the whole init (markMCInitStart/End) and the MRN part
        // (markMrnInitStart/End), so cold-start timing stays comparable between the two process
        // branches.
        MCColdStartInitMetricMonitor mcColdStartInitMetricMonitor = new MCColdStartInitMetricMonitor(mulProcess);
        mcColdStartInitMetricMonitor.markMCInitStart();
        // The mini-app check runs before the main-process check. A process that is neither skips
        // initEnv and checkEnv entirely but still runs every step from MCHorn init onward.
        if (MCProcessManager.isMiniAppProcess(ctx)) {
            NetworkConfig.setSubProcess(true);
            MCProcessManager.getInstance().init(ctx);
            // "app:process_create" is sent before the environment exists and "app:process_init"
            // after MRN, so the main process sees two separate stages of this process starting up.
            MCProcessManager.getInstance().getMainProcessConnetion().send("app:process_create");
            initEnv(ctx, environment);
            mcColdStartInitMetricMonitor.setMainProcess(false);
            mcColdStartInitMetricMonitor.markMrnInitStart();
            // When the host reports isInitRenderEngine() as true, it initializes MRN itself. The
            // Mrn markers are still recorded, so the measured span is near zero.
            if (!environment.isInitRenderEngine()) {
                // true selects WorkProcess.BOTH in initMRN, because this call runs in the mini-app
                // process.
                initMRN(ctx, true);
            }
            mcColdStartInitMetricMonitor.markMrnInitEnd();
            MCProcessManager.getInstance().getMainProcessConnetion().send("app:process_init");
        } else if (MCProcessManager.isMainProcess(ctx)) {
            MCProcessManager.getInstance().init(ctx);
            initEnv(ctx, environment);
            mcColdStartInitMetricMonitor.setMainProcess(true);
            mcColdStartInitMetricMonitor.markMrnInitStart();
            //初始化MRN
            if (!environment.isInitRenderEngine()) {
                initMRN(ctx, false);
            }
            mcColdStartInitMetricMonitor.markMrnInitEnd();
            // This re-reads the Horn switch instead of reusing mulProcess. In single-process mode
            // the main process asks the process manager to find and end mini-app processes.
            if (!MCProcessHorn.getInstance().isMulProcess()) {
                MCProcessManager.getInstance().findAndKillMini(true);
            }
            if (MCDebug.isAppDebug()) {
                MCProcessManager.getInstance().addEventHandler(new DiagnoseEventHandler());
            }
        }

        MCHorn.getInstance().init(ctx);

        //hook Activity.startActivity
        hookActivity(ctx);
        // The flag is set before the background warm-up and the container provider registration
        // below, so code that checks it can run while those are still pending.
        MCEnviroment.setInitialized(true);
        mcColdStartInitMetricMonitor.markMCInitEnd();
        // Share cache creation, SNTP clock setup and the injection check run off the calling
        // thread, so they do not add to startup time.
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCShareCacheManager.instance();
                SntpClock.init(ctx);
                new MCLauncherCheck().checkInject();
            }
        });

        // HostAppInfo reads from APIEnviroment, which was prepared by initAPIEnv at the top of
        // init.
        ContainerPluginEnvironment.init(new ContainerPluginEnvironmentHostAppInfo());
        ContainerPluginEnvironment.addContainerInfoProvider2(new ContainerPluginEnvironment.ContainerInfoProvider() {
            public static final String CONTAINER_NAME = com.meituan.doraemon.sdk.base.MCConstants.CONTAINER_NAME;

            @Override
            public String getContainerName(String pageUrl) {
                if (TextUtils.isEmpty(pageUrl)) {
                    return null;
                }
                String defaultMiniAppPageUrl = CommonUtils.getDefaultMiniAppPageUrl();
                String defaultScheme = null;
                String defaultHost = null;
                String defaultPath = null;
                if (!TextUtils.isEmpty(defaultMiniAppPageUrl)) {
                    Uri uri = Uri.parse(defaultMiniAppPageUrl);
                    if (uri != null) {
                        defaultScheme = uri.getScheme();
                        defaultHost = uri.getHost();
                        defaultPath = uri.getPath();
                    }
                }
                Uri pageUri = Uri.parse(pageUrl);
                String scheme = pageUri.getScheme();
                String host = pageUri.getHost();
                String path = pageUri.getPath();
                if (TextUtils.equals(defaultScheme, scheme) && TextUtils.equals(defaultHost, host) && TextUtils.equals(defaultPath, path)
                        && !TextUtils.isEmpty(pageUri.getQueryParameter("miniappid"))) {
                    return CONTAINER_NAME;
                }
                return null;
            }

            @Override
            public String getContainerVersion(String containerName) {
                // Any other container name gets null, so the version is reported only for this
                // SDK's own container.
                if (CONTAINER_NAME.equals(containerName)) {
                    return APIEnviroment.getInstance().getDoraemonVersion();
                }
                return null;
            }

            @Override
            public String getBundleName(String containerName, String pageUrl) {
                if (CONTAINER_NAME.equals(containerName)) {
                    if (TextUtils.isEmpty(pageUrl)) {
                        return null;
                    }
                    Uri uri = Uri.parse(pageUrl);
                    // The bundle name is derived from the miniappid query value. A URL without it
                    // passes null to convertToBundleName.
                    String bundleName = CommonUtils.convertToBundleName(uri.getQueryParameter("miniappid"));
                    return bundleName;
                }
                return null;
            }

            @Override
            public BundleInfo2 getBundleInfo(String containerName, String bundleName, String bundleVersion) {
                JSONObject bundleConfig = ContainerPluginEnvironment.getBundleConfig2(bundleName);
                if (bundleConfig != null) {
                    JSONObject miniApCconfig = bundleConfig.optJSONObject("MCMiniAppConfig");
                    if (miniApCconfig != null) {
                        JSONObject bundleInfo = miniApCconfig.optJSONObject("bundleInfo");
                        if (bundleInfo != null) {
                            String bizId = bundleInfo.optString("");
                            String entryComp = bundleInfo.optString("entry");
                            String mainComp = bundleInfo.optString("component");
                            return new BundleInfo2(bizId, entryComp, mainComp, bundleName);
                        }
                    }
                }
                return null;
            }

            // Only this SDK's container gets a proxy. In both preload paths, success is reported
            // through onCancel and failure through onSelect with the MRN error code. A null
            // errorStatus produces no callback at all.
            public ContainerStateCallback buildContainerActivityProxy(String containerName, Activity activity) {
                if (CONTAINER_NAME.equals(containerName)) {
                    return new ContainerStateCallback() {
                        public void preLoadJsBundle(final String bundleName, final ContainerActionCallback containerActionCallback) {
                            MCPreloadManager.preLoadJsBundle(bundleName, new MRNPreRenderUtil.IMRNPreLoadCallback() {
                                @Override
                                public void onPreLoadSuccess() {
                                    if (containerActionCallback != null) {
                                        containerActionCallback.onCancel();
                                    }
                                }

                                @Override
                                public void onPreLoadError(MRNErrorType errorStatus) {
                                    if (containerActionCallback != null && errorStatus != null) {
                                        containerActionCallback.onSelect(errorStatus.getErrorCode());
                                    }
                                }
                            });
                        }

                        // Same callback mapping as preLoadJsBundle, but routed through
                        // MCPreloadManager's deep preload.
                        public void preLoadJsBundleDeep(final String bundleName, final ContainerActionCallback callback) {
                            MCPreloadManager.preLoadJsBundleDeep(bundleName, new MRNPreRenderUtil.IMRNPreLoadCallback() {
                                @Override
                                public void onPreLoadSuccess() {
                                    if (callback != null) {
                                        callback.onCancel();
                                    }
                                }

                                @Override
                                public void onPreLoadError(MRNErrorType errorStatus) {
                                    if (callback != null && errorStatus != null) {
                                        callback.onSelect(errorStatus.getErrorCode());
                                    }
                                }
                            });

                        }
                    };
                }
                return null;
            }
        });
        // Debug init runs last, after the environment, MRN, hooks and the container provider are
        // in place.
        MCDebug.init();
    }

    /**
     * The instrumentation hook is injected before the route handler and the two instrumentations
     * are added. Any exception is logged, using its cause when there is one, and then swallowed,
     * so init continues; steps after the failing one are not registered.
     */
    private static void hookActivity(Application application) {
        try {
            ArbiterHook.injectInstrumentationHook(application);
            HookRouteManager.register(new MCPageRouteHandler());
            ArbiterHook.addMTInstrumentation(new MCInstrumentation(application));
            ArbiterHook.addMTInstrumentation(new RouteInstrumentation(MCEnviroment.getAppContext(), null));
        } catch (Exception e) {
            MCLog.codeLog(TAG, e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * A null environment, a catId of 0 or an empty app name throws IllegalArgumentException. This
     * aborts init, because checkEnv runs before setiEnv. The H5 URL, prefixes and UUID are checked
     * only in debug builds, and a missing value is only logged.
     */
    private static void checkEnv(IEnvironment environment) {
        if (environment == null) {
            throw new IllegalArgumentException("iEnv can not be null");
        }
        if (environment.getAppCatId() == 0 || TextUtils.isEmpty(environment.getAppName())) {
            throw new IllegalArgumentException("catId/appName can not be null");
        }
        if (!MCDebug.isDebug()) {
            return;
        }
        if (TextUtils.isEmpty(environment.getH5Url())) {
            MCLog.logan(TAG, "");
        }

        if (TextUtils.isEmpty(environment.getMiniPrefix()) || TextUtils.isEmpty(environment.getNativePrefix())) {
            MCLog.logan(TAG, "");
        }
        if (TextUtils.isEmpty(environment.getUUID())) {
            MCLog.logan(TAG, "");
        }
    }

    private static void initEnv(Application application, IEnvironment environment) {
        MCLog.i("【全局启动器】初始化开始");
        checkEnv(environment);
        MCEnviroment.setiEnv(environment);
        // getDir creates the app-private directory if needed. The trailing separator lets callers
        // append file names directly.
        MCEnviroment.STORAGE_PATH = application.getDir("Doraemon", Context.MODE_PRIVATE).getPath() + File.separator;
        MCLog.i("【全局启动器】环境变量初始化完成");
    }

    /**
     * The MTReactLauncher builder gets the app, city and base-package providers first. Then the
     * MRNLauncher instance takes the call factory and MApi service only when MCEnviroment has
     * them, and its work process is set. MTReactLauncher.init runs last, after all of this
     * configuration.
     */
    private static void initMRN(Application application, boolean bothProcess) {
        MTReactLauncher.createMRNLauncher(application)
                .setAppProvider(new InitProvider())
                .setCityControl(new InitCity())
                .setBasePackagesBuilder(new MCMainPackageBuilder());
        MRNLauncher mrnLauncher = MRNLauncher.createInstance(application);
        if (MCEnviroment.getCallFactory() != null) {
            mrnLauncher.setCallFactory(MCEnviroment.getCallFactory());
        }
        if (MCEnviroment.getMApiService() != null) {
            mrnLauncher.setMApiService(MCEnviroment.getMApiService());
        }
        mrnLauncher.setWorkProcess(bothProcess ? MRNLauncher.WorkProcess.BOTH : MRNLauncher.WorkProcess.MAIN);
        MTReactLauncher.init(application);
        MCLog.i("【全局启动器】MRN初始化完成");
    }

    /**
     * Installation runs on a background thread. Success and failure are only logged, and nothing
     * is returned to the caller.
     */
    private static void initResources(final Context ctx) {
        MCLog.i("【全局启动器】预置资源包加载开始");
        //开启子线程安装预置资源包
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCInstallManager.getInstance(ctx).installAPP("", new IInstallCallback() {
                    @Override
                    public void onInstallSuccess(InstallInfo installInfo) {
                        MRNLogan.i(TAG, "initResources success");
                        MCLog.i("【全局启动器】预置资源包加载完成_成功");
                    }

                    @Override
                    public void onInstallFail(int errorCode, String failTips) {
                        MRNLogan.i(TAG, "[" + errorCode + "]" + failTips);
                        MCLog.i("");
                    }
                });
            }
        });
    }

    /**
     * Feeds MRN app metadata by forwarding MCEnviroment values. The FMP methods are null-safe:
     * with no FMP provider, monitoring is off for every bundle and the blacklist is null.
     * Intervals are 0, tags are unused and incremental update is disabled.
     */
    private static class InitProvider implements IAppProvider {
        @Override
        public String getPerfAppToken() {
            return MCEnviroment.getPerfAppToken();
        }

        @Override
        public String getPerfAppName() {
            return MCEnviroment.getPerfAppName();
        }

        @Override
        public String getPerfDebugAppToken() {
            return MCEnviroment.getPerfDebugAppToken();
        }

        @Override
        public String getPerfDebugAppName() {
            return MCEnviroment.getPerfDebugAppName();
        }

        public boolean enableFmpMonitor(String bundleName) {
            return MCEnviroment.getFmpProvider() != null
                    && MCEnviroment.getFmpProvider().enableFmpMonitor(bundleName);
        }

        public List<String> getFmpPageBlackList() {
            return MCEnviroment.getFmpProvider() != null
                    ? MCEnviroment.getFmpProvider().getFmpPageBlackList()
                    : null;
        }

        public int createInstanceInterval() {
            return 0;
        }

        @Override
        public boolean useTag() {
            return false;
        }

        @Override
        public String getAppName() {
            return MCEnviroment.getAppName();
        }

        @Override
        public int getAppId() {
            return MCEnviroment.getAppCatId();
        }

        @Override
        public String getChannel() {
            return MCEnviroment.getChannel();
        }

        @Override
        public String getDeviceId() {
            return MCEnviroment.getDeviceId();
        }

        @Override
        public String getVersionName() {
            return MCEnviroment.getAppVersion();
        }

        @Override
        public int getVersionCode() {
            return MCEnviroment.getVersionCode();
        }

        @Override
        public String getBuildNumber() {
            return MCEnviroment.getBuildNumber();
        }

        @Override
        public String getMRNVersion() {
            return "2.3.4.5";
        }

        @Override
        public String getPrefix() {
            return MCEnviroment.getNativePrefix();
        }

        @Override
        public String getUUID() {
            return MCEnviroment.getUUID();
        }

        @Override
        public String getNetworkStatus() {
            return MCEnviroment.getNetworkStatus();
        }

        @Override
        public String getKnbWebUrl() {
            return MCEnviroment.getAppH5Url();
        }

        @Override
        public boolean isInternalApp() {
            return MCEnviroment.isInternalApp();
        }

        @Override
        public boolean isIncrementalUpdateEnabled() {
            return false;
        }

        public int updateTimeInterval() {
            return 0;
        }
    }

    /**
     * Gives MRN city data from MCEnviroment. getCity ignores cityId and returns the single stored
     * city.
     */
    private static class InitCity implements GeoService {

        @Override
        public long getLocationCityID() {
            return MCEnviroment.getLocationCityId();
        }

        @Override
        public long getSelectedCityID() {
            return MCEnviroment.getSelectCityId();
        }

        @Override
        public CityBean getCity(long cityId) {
            return MCEnviroment.getCityInfo();
        }
    }

    /**
     * Host-supplied app data, checked by checkEnv: getAppCatId must be nonzero and getAppName
     * non-empty, or init throws.
     */
    public interface IEnvironment {
        /**
         * 返回app的name简称
         */
        String getAppName();

        /**
         * 返回app的catId
         */
        int getAppCatId();

        /**
         * 返回app版本号
         */
        String getAppVersion();

        /**
         * 返回app的H5域名
         */
        String getH5Url();

        /**
         * 返回AccountProvider
         */
        AbstractAccountProvider getAccountProvider();

        /**
         * 返回小程序前缀
         */
        String getMiniPrefix();

        /**
         * 返回API前缀
         */
        String getNativePrefix();


        /**
         * 返回UUID
         */
        String getUUID();

        /**
         * 返回设备的指纹
         */
        String getFingerprint();

        /**
         * 为true时不在启动器中初始化MRN
         */
        boolean isInitRenderEngine();
    }

    /**
     * Identifies the host app to the plugin framework. Each value is read live from APIEnviroment
     * on every call. Bundle configs are looked up in MRN metadata by bundle name.
     */
    private static class ContainerPluginEnvironmentHostAppInfo implements ContainerPluginEnvironment.HostAppInfo {
        @Override
        public int getAppID() {
            return APIEnviroment.getInstance().getAppCatId();
        }

        @Override
        public String getUnionID() {
            return APIEnviroment.getInstance().getUUID();
        }

        @Override
        public String getAppVersion() {
            return APIEnviroment.getInstance().getAppVersion();
        }

        @Override
        public boolean isDebug() {
            return APIEnviroment.getInstance().isDebug();
        }

        @Override
        public Context getApplicationContext() {
            return APIEnviroment.getInstance().getAppContext();
        }

        @Override
        public JSONObject getBundleConfig(String pluginName) {
            return MRNManager.getMetaByBundleName(pluginName);
        }
    }

}
