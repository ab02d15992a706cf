/*
 * Singleton connection client that brings up the IM login stack once. init sets up extensions,
 * prefs, HTTP, reporting, monitoring and the connection, turns on foreground/background monitoring
 * and configures the database. It then hands the remaining setup to a worker thread. connect and
 * posted app-state updates take effect only after init has finished. A login with a positive uid
 * registers a config listener that reloads network config and switches the HTTP engine. Network
 * changes go to the inherited handleNetworkChange.
 */
package com.sankuai.xm.login;

import android.content.Context;
import android.net.NetworkInfo;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.base.db.DatabaseManager;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.login.beans.LoginInfo;
import com.sankuai.xm.login.extendimpl.DefaultExtendProvider;
import com.sankuai.xm.login.manager.BaseConnectionClient;
import com.sankuai.xm.login.manager.ConnectionListener;
import com.sankuai.xm.login.manager.LoginManager;
import com.sankuai.xm.matrix.MatrixKeys;
import com.sankuai.xm.matrix.MatrixManager;
import com.sankuai.xm.matrix.listener.ConfigChangeListener;
import com.sankuai.xm.monitor.Monitor2;
import com.sankuai.xm.monitor.MonitorManager;
import com.sankuai.xm.monitor.cat.CatReporter;
import com.sankuai.xm.monitor.report.ReportManager;
import com.sankuai.xm.network.NetworkMonitor;
import com.sankuai.xm.network.http.HttpEngineFactory;
import com.sankuai.xm.network.httpurlconnection.HttpUrlConnectionService;
import com.sankuai.xm.network.net.config.SharkConfigManager;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.HashMap;

public class LoginClient extends BaseConnectionClient implements NetworkMonitor.NetworkListener {
    private LoginManager loginManager;
    private Context appContext = null;

    static {
        com.meituan.android.paladin.b.a("d1fe137cb9ee99f1296a623c4debdb63");
    }

    private LoginClient() {
    }

    public static LoginClient getInstance() {
        return LoginClient.InstanceHolder.instance;
    }

    public void init(final Context context, short appId, EnvType envType, long uid) {
        // Fast path without the lock. The locked check below makes sure only the first caller
        // moves to INIT_ING; a concurrent caller returns at once, even before setup is done.
        if (this.state == InitState.INIT_FINISH) {
            return;
        }
        synchronized (this) {
            if (this.state == InitState.INIT_FINISH || this.state == InitState.INIT_ING) {
                return;
            }

            this.state = InitState.INIT_ING;
        }

        // Stored before finishInit's task runs, because that task reads appContext.
        this.appContext = context;
        // initComponents catches and logs any exception, so init goes on even if one component
        // failed to set up.
        this.initComponents(context, appId, envType, uid);

        setUid(uid);

        AppStateMonitor.setMonitoringEnabled(context, true);

        // 初始化并注册生命周期监听
        LifecycleService.getInstance().register(context);

        // App id 1 enables IMCore and later configures the database with (false, false); every
        // other app id uses (true, false).
        if (appId == 1) {
            IMCore.getInstance().setEnabled(true);
        }

        this.loginManager.setConnectionClient(this);
        NetworkMonitor.getInstance().addListener(this);

        // 初始化DB
        DatabaseManager.getInstance().init(context);
        if (appId == 1) {
            DatabaseManager.getInstance().configure(false, false);
        } else {
            DatabaseManager.getInstance().configure(true, false);
        }

        // finishInit only queues work on the thread pool, so state can become INIT_FINISH before
        // that task has run.
        this.finishInit(context, appId, envType);
        super.onInitFinished();

        // Set last so that connect and postStateUpdate wait until every step above has run.
        this.state = InitState.INIT_FINISH;
    }

    private void initComponents(Context context, short appId, EnvType envType, long uid) {
        try {
            ExtendImpl.getInstance().init(context, appId);
            Prefs.getInstance().init(context);

            String envName;
            // Maps the environment to a short name passed to MonitorManager.init: develop→"dev",
            // test→"test", staging→"st", and anything else→"prod".
            switch (envType) {
                case ENV_DEVELOP:
                    envName = "dev";
                    break;
                case ENV_TEST:
                    envName = "test";
                    break;
                case ENV_STAGING:
                    envName = "st";
                    break;
                default:
                    envName = "prod";
                    break;
            }

            HttpUrlConnectionService.getInstance().init(context);

            CatReporter.getInstance().setUid(uid);
            CatReporter.getInstance().init(context, appId, ExtendImpl.getInstance().getPackageName());

            SharkConfigManager.getInstance().setAppId(appId);

            MonitorManager.init(context, appId, ExtendImpl.getInstance().getPackageName(), envName);
            initConnection(appId, envType, uid, new DefaultExtendProvider());
            // Read from IMCore after initConnection, which init relies on when it calls
            // setConnectionClient.
            this.loginManager = IMCore.getInstance().getLoginManager();
        } catch (Exception e) {
            LoginLogger.logException(e);
        }
    }

    public void registerListener(ConnectionListener connectionListener) {
        IMCore.getInstance().addConnectionListener(connectionListener);
    }

    public void connect(long uid, String token) {
        // A connect issued before init finishes is logged and dropped, not queued.
        if (this.state != InitState.INIT_FINISH) {
            LoginLogger.logInfo("ConnectionClient::connect:: is not init");
            return;
        }

        setUid(uid);
        Monitor2.setUid(uid);
        Monitor2.trace("connect");
        IMCore.getInstance().connect(uid, token);
    }

    public void authenticate(String uid, String token) {
        IMCore.getInstance().authenticate(uid, token);
    }

    @Override
    public boolean logout() {
        // Clears the monitoring uid before the base logout runs.
        Monitor2.setUid(0L);
        return super.logout();
    }

    public void postStateUpdate(final int stateCode) {
        // Checks state when the task runs, not when it is posted, so updates that arrive before
        // init finishes are discarded. Otherwise the code is stored in AppStateMonitor and passed
        // to ReportManager and IMCore.
        ThreadPoolScheduler.getInstance().schedule(32, new Runnable() {
            @Override
            public void run() {
                if (LoginClient.this.state != InitState.INIT_FINISH) {
                    return;
                }
                AppStateMonitor.setState(stateCode);
                ReportManager.getInstance().onAppStateChanged(stateCode);
                IMCore.getInstance().setAppState(stateCode);
            }
        });
    }

    public short getAppId() {
        return LoginSetting.getInstance().getAppId();
    }

    @Override
    public void onLogin(LoginInfo info) {
        super.onLogin(info);
        // Only a positive uid updates monitoring and the config user; repeated logins keep the
        // existing listener because initMatrixListener returns early.
        if (info.getUid() > 0) {
            Monitor2.setUid(info.getUid());
            Monitor2.trace("connect");
            MatrixManager.getInstance().updateUser(LoginSetting.getInstance().getUid(), LoginSetting.getInstance().getDeviceId());
            this.initMatrixListener();
        }
    }

    private static class InstanceHolder {
        static final LoginClient instance = new LoginClient();
    }

    /**
     * Appends the decimal app id to NETWORK_CONFIG_PREFIX, so app id 12 yields the prefix followed
     * by "12".
     */
    private String buildMatrixKey(int appId) {
        return MatrixKeys.NETWORK_CONFIG_PREFIX + appId;
    }

    private String resolveMatrixUrl(int appId) {
        String configUrl = "";
        String matrixKey = this.buildMatrixKey(appId);
        configUrl = MatrixManager.getInstance().getConfig(matrixKey);
        return configUrl;
    }

    /**
     * Null until the first login with a positive uid; once set it stops any second registration.
     */
    ConfigChangeListener matrixListener;

    private void initMatrixListener() {
        if (matrixListener != null) {
            return;
        }
        matrixListener = new ConfigChangeListener() {
            @Override
            public void onConfigChanged(String configUrl, String configContent) {
                String matrixUrl = LoginClient.this.resolveMatrixUrl(LoginSetting.getInstance().getAppId());
                SharkConfigManager.getInstance().saveConfig(matrixUrl);
                SharkConfigManager.getInstance().loadConfig(matrixUrl, new SharkConfigManager.SwitchListener() {
                    @Override
                    public void onSharkSwitchChanged() {
                        if (HttpUrlConnectionService.getInstance().isStarted()) {
                            HttpUrlConnectionService.getInstance().restart();
                        }
                    }
                });

                String httpConfig = MatrixManager.getInstance().getConfig(MatrixKeys.HTTP_ENGINE_CONFIG);
                HttpEngineFactory.switchEngine(httpConfig);
                IMCore.getInstance().refresh();
            }
        };
        MatrixManager.getInstance().addListener(matrixListener);

        // Registers three keys, each mapped to 30 * 1000 = 30000.
        HashMap<String, Long> map = new HashMap<>();
        map.put(buildMatrixKey(LoginSetting.getInstance().getAppId()), 30 * 1000L);
        map.put(MatrixKeys.HTTP_ENGINE_CONFIG, 30 * 1000L);
        map.put(ConfigKeys.NetworkConfigKeys.ipSpeedTestKey, 30 * 1000L);
        MatrixManager.getInstance().register(map, null);
    }

    private void finishInit(final Context context, final short appId, final EnvType envType) {
        // Runs off the calling thread, after the synchronous setup in init has finished.
        ThreadPoolScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MatrixManager.getInstance().setEnv(envType);
                MatrixManager.getInstance().setAppId(appId);
                // 埋点: client侧初始化完成
                Monitor2.trace("init");
                NetworkMonitor.getInstance().init(LoginClient.this.appContext);
                IMCore.getInstance().refresh();
            }
        });
    }

    @Override
    public void setUid(long uid) {
        // Calls the base setUid, then CatReporter, so both hold the same uid.
        super.setUid(uid);
        // 同步更新Cat上报中的uid
        CatReporter.getInstance().setUid(uid);
    }

    @Override
    public void onNetworkChanged(NetworkInfo info) {
        // The NetworkInfo is ignored; every change triggers the same handling.
        handleNetworkChange();
    }
}
