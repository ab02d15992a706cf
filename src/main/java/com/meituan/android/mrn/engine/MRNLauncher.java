package com.meituan.android.mrn.engine;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.router.MRNActivityLifecycleManager;
import com.meituan.android.mrn.utils.RevokeUtil;
import com.meituan.hotel.android.compat.geo.GeoService;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets MRN up for the host app: collects the app's providers and, on launch, hands them to
 * MRNStrategyManager, settles the environment flags, reads the installed bundles and starts the
 * background worker (the bundle updater on its thread, and a full update check) and the remote revoke
 * of bundle versions. One launcher per process.
 */
public final class MRNLauncher {

    public enum WorkProcess {
        MAIN, BOTH
    }

    private static volatile MRNLauncher sInstance;

    private final Context context;
    private IAppProvider appProvider;
    private GeoService cityControl;
    private MApiService mApiService;
    private RawCall.Factory callFactory;
    private WorkProcess workProcess = WorkProcess.MAIN;
    private IMRNPackageBuilder basePackagesBuilder;
    private volatile boolean launched;
    private MRNBackgroundWorker backgroundWorker;

    private MRNLauncher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MRNLauncher createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MRNLauncher(context);
        }
        return sInstance;
    }

    /** True once the launcher has been created and launched. */
    public static boolean isCreateInit() {
        return sInstance != null && sInstance.launched;
    }

    public MRNLauncher setAppProvider(IAppProvider appProvider) {
        this.appProvider = appProvider;
        return this;
    }

    public MRNLauncher setCityControl(GeoService cityControl) {
        this.cityControl = cityControl;
        return this;
    }

    public MRNLauncher setMApiService(MApiService mApiService) {
        this.mApiService = mApiService;
        return this;
    }

    public MRNLauncher setCallFactory(RawCall.Factory callFactory) {
        this.callFactory = callFactory;
        return this;
    }

    /** The builder of the React packages every MRN page registers. */
    public MRNLauncher setBasePackagesBuilder(IMRNPackageBuilder builder) {
        this.basePackagesBuilder = builder;
        return this;
    }

    /**
     * The packages of the base builder, then those of the package builders the app registers as
     * services (ServiceLoader, IMRNPackageBuilder: the NSR, module, scan, live... packages).
     */
    public List<ReactPackage> getBasePackages() {
        List<ReactPackage> built = basePackagesBuilder == null ? null : basePackagesBuilder.buildReactPackage();
        List<ReactPackage> packages = built == null ? new ArrayList<ReactPackage>() : new ArrayList<>(built);
        List<IMRNPackageBuilder> builders = ServiceLoader.isInitialized()
                ? ServiceLoader.loadServices(IMRNPackageBuilder.class, null) : new ArrayList<IMRNPackageBuilder>();
        for (IMRNPackageBuilder builder : builders) {
            List<ReactPackage> more = builder.buildReactPackage();
            if (more != null) {
                packages.addAll(more);
            }
        }
        return packages;
    }

    public MRNLauncher setWorkProcess(WorkProcess workProcess) {
        this.workProcess = workProcess;
        return this;
    }

    /**
     * Hands what was set to MRNStrategyManager (what was not set keeps its earlier value) and
     * works out the environment flags from the app.
     */
    public synchronized void launch() {
        AppContextGetter.setContext(context);
        // the page router lists the app's activities from here on
        MRNActivityLifecycleManager.getInstance();
        MRNStrategyManager strategy = MRNStrategyManager.sharedInstance();
        if (appProvider != null) {
            strategy.setAppProvider(appProvider);
        }
        if (cityControl != null) {
            strategy.setCityControl(cityControl);
        }
        if (mApiService != null) {
            strategy.setMApiService(mApiService);
        }
        if (callFactory != null) {
            strategy.setCallFactory(callFactory);
        }
        Environments.APP_DEBUG = Environments.isDebug(context);
        Environments.APP_ONLINE = Environments.isOnline(context);
        Environments.DEBUG = Environments.isDebugState(context);
        MRNBundleManager.createInstance(context);
        if (backgroundWorker == null) {
            backgroundWorker = new MRNBackgroundWorker(context);
            backgroundWorker.start();
            // bundle versions withdrawn remotely (Horn "mrn_package_revoke_android") are removed
            RevokeUtil.revoke(context);
        }
        launched = true;
    }
}
