/*
 * Performs one-time SDK startup from the Application and branches on which process is running.
 * init first sets the app context and the network layer. In the mini-app process it wraps
 * environment and MRN setup between two lifecycle messages. In the main process it does the same
 * setup, may kill the mini process, and starts MCHorn. Every branch then installs the router and
 * instrumentation hooks and marks the SDK initialized. initEnv must come before initMRN because
 * the MRN providers read MCEnviroment lazily.
 */
package com.meituan.doraemon.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.ab.MCHorn;
import com.meituan.doraemon.ab.MCProcessHorn;
import com.meituan.doraemon.ab.entry.GrayRouterFilter;
import com.meituan.doraemon.account.AbstractAccountProvider;
import com.meituan.doraemon.account.MCAccountManager;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.install.IInstallCallback;
import com.meituan.doraemon.install.MCInstallManager;
import com.meituan.doraemon.install.bean.InstallInfo;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.net.manager.NVNetworkManager;
import com.meituan.doraemon.process.MCProcessManager;
import com.meituan.doraemon.reactpackage.MCMainPackageBuilder;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.utils.CommonUtils;
import com.meituan.hotel.android.compat.bean.a;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.router.c;

import java.io.File;
import java.util.List;

public final class MCLauncher {
    static {
        b.a("6788b33f698e1530ddff7e7a8af84824");
    }

    /**
     * 初始化sdk
     */
    public static void init(final Application application, IEnvironment environment) {
        // Start time for the MCSDKInitTime metric sent once setup finishes.
        long startTime = System.currentTimeMillis();
        // Set first because every later step reads global state from MCEnviroment.
        MCEnviroment.appContext = application;
        NVNetworkManager.initNvNetwork(application);
        if (MCProcessManager.isMiniAppProcess(application)) {
            MCProcessManager.getInstance().init(application);
            // "app:process_create" is sent before setup and "app:process_init" after it, so the
            // connection peer can tell when setup has finished.
            MCProcessManager.getInstance().getMiniProcessConnetion().send("app:process_create");
            initEnv(application,environment);
            // The MRN engine is set up here only when the environment reports false; true skips
            // initMRN entirely.
            if (!environment.isInitRenderEngine()){
                initMRN(application,true);
            }
            MCProcessManager.getInstance().getMiniProcessConnetion().send("app:process_init");
            sdkInitTimeStatistic(startTime,true,false);
        } else {
            // Defaults to true, so a RemoteException during the check still runs the main-process
            // setup.
            boolean isMainProcessAlive = true;
            try {
                isMainProcessAlive = MCProcessManager.isMainProcess(application);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (isMainProcessAlive) {
                MCProcessManager.getInstance().init(application);
                initEnv(application,environment);
                if (!environment.isInitRenderEngine()){
                    initMRN(application,false);
                }
                // With multi-process disabled, any running mini-app process is found and killed.
                if (!MCProcessHorn.getInstance().isMulProcess()) {
                    MCProcessManager.getInstance().findAndKillMini();
                }
                MCHorn.getInstance().init(application);
                sdkInitTimeStatistic(startTime,MCProcessHorn.getInstance().isMulProcess(),true);
            }
        }

        // Runs in every branch, including a process that is neither the mini-app process nor
        // passes the main-process check.
        hookActivity(application.getApplicationContext());

        MCEnviroment.setInitialized(true);
    }

    /**
     * Injects the instrumentation hook, then registers a router filter that passes intents to
     * CommonUtils.verifyIntent and returns false. Any exception is logged and not rethrown, so
     * init still completes.
     */
    private static void hookActivity(Context context) {
        try {
            ArbiterHook.injectInstrumentationHook(context);
            com.sankuai.meituan.router.b uriFilter = new com.sankuai.meituan.router.b(){
                @Override
                protected boolean processIntent(Context context, Intent intent, int requestCode, Bundle options) {
                    CommonUtils.verifyIntent(context, requestCode, intent);
                    return false;
                }

                @Override
                protected String[] uriWithoutQueryFilter() {
                    return new String[]{CommonUtils.getDefaultMiniAppPageUrl()};
                }
            };
            c.a(uriFilter);
            GrayRouterFilter.registerRouteHandler(null);
            ArbiterHook.addMTInstrumentation(new c(MCEnviroment.getAppContext(), null));
        } catch (Exception e) {
            // Prefers the cause; otherwise the message is wrapped in a new Throwable so that
            // codeLog always receives a non-null throwable.
            Throwable throwable = e.getCause();
            if (throwable == null) {
                throwable = new Throwable(e.getMessage());
            }
            MCLog.codeLog("MCLauncher:hook", throwable);
        }
    }

    /**
     * Sends the elapsed milliseconds, cast to int, tagged with the process role and the
     * multi-process flag.
     */
    private static void sdkInitTimeStatistic(long startTime,boolean isMulProcess,boolean isMainProcess){
        long currTime = System.currentTimeMillis();
        MCMetricsData.obtain().addTag("supportMulProcess", String.valueOf(isMulProcess))
                .addTag("isMainProcess", String.valueOf(isMainProcess))
                .addValue("MCSDKInitTime", (int) (currTime - startTime)).send();
    }

    /**
     * A null environment, a catId of 0 or an empty app name throws IllegalArgumentException out of
     * init. The remaining checks run only in debug builds, and they only log.
     */
    private static void checkEnv(IEnvironment environment) {
        if (environment == null) {
            throw new IllegalArgumentException("iEnv can not be null");
        }
        if (environment.getAppCatId() == 0 || TextUtils.isEmpty(environment.getAppName())) {
            throw new IllegalArgumentException("catId/appName can not be null");
        }
        if (!MCDebug.isDebug()){
            return;
        }
        if (TextUtils.isEmpty(environment.getH5Url())) {
            MCLog.logan("MCLauncher","H5Url为空！！！！！！！！");
        }
        if (TextUtils.isEmpty(environment.getMiniPrefix()) || TextUtils.isEmpty(environment.getNativePrefix())) {
            MCLog.logan("MCLauncher","prefix为空！！！！！！！！");
        }
        if (TextUtils.isEmpty(environment.getUUID())) {
            MCLog.logan("MCLauncher","uuid为空！！！！！！！！");
        }
    }

    /**
     * 环境变量初始化
     */
    private static void initEnv(Application application, IEnvironment environment) {
        MCLog.i("【全局启动器】初始化开始");
        // Checked first, so a bad environment throws before the account provider or any global
        // state is set.
        checkEnv(environment);
        /**
         * 设置AccountProvider
         */
        MCAccountManager.instance().setAccountProvider(environment.getAccountProvider());

        // From here on, MCEnviroment getters, including those used by InitProvider, read from this
        // environment.
        MCEnviroment.setiEnv(environment);
        // Context.getDir creates the private directory if it is missing. The trailing separator
        // lets callers append file names directly.
        MCEnviroment.STORAGE_PATH = application.getDir("Doraemon", Context.MODE_PRIVATE).getPath() + File.separator;
        MCLog.i("【全局启动器】环境变量初始化完成");
    }

    /**
     * Mrn 初始化
     */
    private static void initMRN(Application application, boolean bothProcess) {
        MTReactLauncher.createMRNLauncher(application)
                .setAppProvider(new InitProvider())
                .setCityControl(new InitCity())
                .setBasePackagesBuilder(new MCMainPackageBuilder());

        MRNLauncher mrnLauncher = MRNLauncher.createInstance(application);
        // The call factory and MApi service are optional and are passed on only when present.
        if (MCEnviroment.getCallFactory() != null) {
            mrnLauncher.setCallFactory(MCEnviroment.getCallFactory());
        }
        if (MCEnviroment.getMApiService() != null) {
            mrnLauncher.setMApiService(MCEnviroment.getMApiService());
        }
        // The mini-app process passes true and gets BOTH; the main process gets MAIN.
        mrnLauncher.setWorkProcess(bothProcess ? MRNLauncher.WorkProcess.BOTH : MRNLauncher.WorkProcess.MAIN);
        // Called after the launcher builder is configured so that initialization sees the
        // providers set above.
        MTReactLauncher.init(application);
        MCLog.i("【全局启动器】MRN初始化完成");
    }

    /**
     * Forwards each MRN app query to MCEnviroment at call time, so values reflect the environment
     * as it stands when MRN asks. The interval, indicator and tag answers are fixed constants.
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

        @Override
        public boolean enableFmpMonitor(String s) {
            // Without an FMP provider, monitoring is off and the blacklist is null, not empty.
            if (MCEnviroment.getFmpProvider() != null) {
                return MCEnviroment.getFmpProvider().enableFmpMonitor(s);
            }
            return false;
        }

        @Override
        public List<String> getFmpPageBlackList() {
            if (MCEnviroment.getFmpProvider() != null) {
                return MCEnviroment.getFmpProvider().getFmpPageBlackList();
            }
            return null;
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
        public int createInstanceInterval() {
            return 0;
        }

        @Override
        public boolean needReportIndicator(String s) {
            return true;
        }

        @Override
        public int updateTimeInterval() {
            return 0;
        }

        @Override
        public boolean useTag() {
            return false;
        }

        @Override
        public String getMRNVersion() {
            return "1.22.14.2";
        }
    }

    /**
     * Supplies MRN with city data from MCEnviroment; getCity ignores the requested id and returns
     * the environment's single city info.
     */
    private static class InitCity implements com.meituan.hotel.android.compat.geo.b {
        @Override
        public long getLocationCityID() {
            return MCEnviroment.getLocationCityId();
        }

        @Override
        public long getSelectedCityID() {
            return MCEnviroment.getSelectCityId();
        }

        @Override
        public a getCity(long cityid) {
            return MCEnviroment.getCityInfo();
        }
    }

    /**
     * Installs a preset package through MCThreadUtil; success and failure are only logged, and
     * init does not call this.
     */
    private static void initResources(final Context context) {
        MCLog.i("【全局启动器】预置资源包加载开始");
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCInstallManager.getInstance(context).installAPP("201905291417", new IInstallCallback() {
                    @Override
                    public void onInstallSuccess(InstallInfo installInfo) {
                        MRNLogan.i("MCLauncher", "initResources success");
                        MCLog.i("【全局启动器】预置资源包加载完成_成功");
                    }

                    @Override
                    public void onInstallFail(int errorCode, String errorMessage) {
                        MRNLogan.i("MCLauncher", "[" + errorCode + "]" + errorMessage);
                        MCLog.i("【全局启动器】预置资源包加载完成_失败");
                    }
                });
            }
        });
    }

    /**
     * Host-supplied configuration. checkEnv requires a non-zero getAppCatId and a non-empty
     * getAppName. Returning true from isInitRenderEngine makes init skip MRN setup.
     */
    public interface IEnvironment {

        String getH5Url();

        String getSiua();

        int getAppCatId();

        String getAppVersion();

        String getAppName();

        String getFingerprint();

        AbstractAccountProvider getAccountProvider();

        String getMiniPrefix();

        String getNativePrefix();

        boolean isInitRenderEngine();

        String getUUID();
    }

}
