/*
 * Drives one React Native screen for a host Activity. It takes a reference-counted MRNInstance for
 * the scene's bundle, registers the scene's extra packages and forwards the Activity lifecycle to
 * the ReactInstanceManager. Once the React context exists, either at once in onCreate or later
 * through mrnInstanceEventListener, startReactApplication waits for base bundle initialization.
 * runBundleIfNeed then runs a local bundle, installs the preset assets bundle, or asks for a
 * single-bundle update. The install and download callbacks come back on the UI thread and end in
 * startApplication, which runs the bundle and mounts the module.
 */
package com.dianping.gcmrnmodule.delegate;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.infer.annotation.a;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.components.MRNDebugKit;
import com.meituan.android.mrn.config.MRNConfigManager;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.engine.MRNException;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceEventListener;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.mrn.utils.BundleUtils;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.android.mrn.utils.UIThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GCMRNModuleDelegate {
    private static final String TAG = "GCMRNModuleDelegate";

    private Handler handler;
    private Activity activity;
    private Application application;
    private String bundleName;
    private String componentName;
    /**
     * Starts true and is cleared by startApplication. jsBundleLoadedCallback only picks a bundle
     * while it is true, so a repeated base-initialization callback does not run the bundle a
     * second time. reLoad does not check it.
     */
    private boolean hasUnMountReactApplication;

    /**
     * Read only in runBundleIfNeedOld, and only together with Environments.DEBUG, where it skips
     * every local and preset bundle check and starts straight away.
     */
    private boolean reloadJSFromServer;
    /**
     * Cached from mrnInstance in onCreate and replaced by mrnInstanceEventListener on success.
     * onDestroy nulls it, after which onResume and onPause do nothing.
     */
    private ReactInstanceManager reactInstanceManager;
    private MRNInstance mrnInstance;
    private IModuleScene moduleScene;

    /**
     * Bundle and component names are read from the scene once here, so every later lookup in this
     * delegate uses these two values. The launcher is initialized here, before onCreate requests
     * an instance, only when MRNLauncher.isCreateInit() is false.
     */
    public GCMRNModuleDelegate(Activity activity, IModuleScene moduleScene) {
        a.b(activity);
        a.b(moduleScene);
        MRNConfigManager.parseConfigProviderMap();
        this.activity = activity;
        application = activity.getApplication();
        this.moduleScene = moduleScene;
        bundleName = moduleScene.getJSBundleName();
        componentName = moduleScene.getMainComponentName();
        handler = new Handler(Looper.getMainLooper());
        hasUnMountReactApplication = true;
        if (!MRNLauncher.isCreateInit()) {
            initMRNLauncher();
        }

    }

    /**
     * Must follow construction. The extra packages are registered before retainCount and before
     * any start, so their view managers can be added when the context appears. retainCount is
     * paired with releaseCount in onDestroy.
     */
    public void onCreate() {

        mrnInstance = MRNInstanceManager.createInstance(activity).getMRNInstance(bundleName);
        registerAdditionalPackages(this.moduleScene.getRegistPackages());
        ReflectUtil.setActivityToReactInstanceManager(activity, mrnInstance.getReactInstanceManager());
        mrnInstance.retainCount();
        reactInstanceManager = mrnInstance.getReactInstanceManager();

        // With an initialized context no listener is needed and the start can happen now.
        // Otherwise mrnInstanceEventListener defers it to onSuccess. In both paths nothing starts
        // when renderApplicationImmediately returns false.
        if (mrnInstance.getReactInstanceManager() != null && mrnInstance.getReactInstanceManager().hasInitializeReactContext()) {
            if (moduleScene.renderApplicationImmediately()) {
                startReactApplication();
            }
        } else {
            mrnInstance.addInstanceEventListener(mrnInstanceEventListener);
        }
        if (isDebug()) {
            MRNDebugKit.open(activity);
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    private void initMRNLauncher() {
        MRNLogan.i("MRNLogan","initMRNLauncher");
        if (application != null) {
            MTReactLauncher.initMRNLauncher(application);
        }
    }

    /**
     * True when the manager uses developer support or the debug kit is enabled for this Activity.
     * onCreate and onDestroy use it to open and close the debug kit, and unZipFail uses it to
     * start anyway after a failed unzip.
     */
    private boolean isDebug() {
        return (reactInstanceManager != null && reactInstanceManager.isUseDeveloperSupport())
                || Environments.isDebugkitEnable(activity);
    }

    /**
     * Returns early once onDestroy has nulled mrnInstance, so install or download callbacks that
     * arrive after destruction neither run the bundle nor call the scene.
     */
    private void startApplication() {
        if (mrnInstance == null) return;
        mrnInstance.runJsBundle(bundleName, blockListener);
        mrnInstance.currentModuleName = componentName;
        moduleScene.startMRNModule(reactInstanceManager);
        hasUnMountReactApplication = false;
    }

    private void runBundleIfNeed() {
        runBundleIfNeed(false);
    }

    private void runBundleIfNeed(boolean forceUpdate) {
        if (mrnInstance != null) {
            runBundleIfNeedOld(forceUpdate);
        }
    }

    /**
     * Picks one of three ways to get a runnable bundle. A forced update always asks for a
     * download. Otherwise, if preset loading has finished, a local bundle with complete
     * dependencies starts directly and anything else triggers an update. If preset loading has not
     * finished, the preset assets bundle is installed when compareBundleVersion(preset, local) is
     * positive, or when no usable local bundle exists but preset info does. An update is requested
     * only when neither local nor preset info is available.
     */
    private void runBundleIfNeedOld(boolean forceUpdate) {
        final MRNBundleManager mrnBundleManager = MRNBundleManager.sharedInstance();

        if (forceUpdate) {
            mrnInstance.checkUpdateNow(bundleName, false, blockListener);
            MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld，强制更新");
        } else if (Environments.DEBUG && reloadJSFromServer){
            startApplication();
            MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld, debug环境，直接加载");
        } else {
            MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(bundleName);
            // 预置包加载完毕的流程
            if (mrnBundleManager.hasBusinessCompleted()) {
                if (mrnBundle != null && MRNInstance.checkBundleDependency(mrnBundle)) {
                    // isRemote is set to 0 when the complete local bundle is used and to 1 just
                    // before the update path below.
                    mrnInstance.isRemote = 0;
                    startApplication();
                    MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld, 预置包加载完成，有本地包且依赖全，直接加载");
                } else {
                    mrnInstance.isRemote = 1;   // 单包
                    mrnInstance.checkUpdateNow(bundleName, false, blockListener);
                    MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld, 预置包加载完成，但本地无包 或 本地包依赖不全，强制更新");
                }
            }
            // 预置包没有加载完的流程
            else {
                MRNBundleManager.AssetsBundle assetsBundleName = mrnBundleManager.getBusinessAssetsBundleName(bundleName);
                if (mrnBundle != null && MRNInstance.checkBundleDependency(mrnBundle)) {
                    if (assetsBundleName != null && !TextUtils.isEmpty(assetsBundleName.bundleVersion) &&
                            (BundleUtils.compareBundleVersion(assetsBundleName.bundleVersion, mrnBundle.version) > 0)) {
                        mrnBundleManager.installBundleFromAssets(assetsBundleName, installAssetsBundleCallback);
                        MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld, 预置包没有加载完成，有本地包，但本地包版本低于预置包版本，安装预置包");
                    } else {
                        startApplication();
                        MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld, 预置包没有加载完成，有本地包，但本地包版本高于或等于预置包版本，直接加载本地包");
                    }
                } else {
                    if (assetsBundleName != null) {
                        mrnBundleManager.installBundleFromAssets(assetsBundleName, installAssetsBundleCallback);
                        MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld, 预置包没有加载完成，无本地包，但有预置信息，安装预置包");
                    } else {
                        mrnInstance.checkUpdateNow(bundleName, false, blockListener);
                        MRNLogan.i("MRNLogan",TAG + ":runBundleIfNeedOld, 预置包没有加载完成，无本地包，且没有预置信息，进行单包更新");
                    }
                }
            }
        }
    }

    /**
     * The scene's back-button handler is passed on each resume, so the manager routes hardware
     * back presses to it while this Activity is in front.
     */
    public void onResume() {
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(activity,
                    moduleScene.getDefaultHardwareBackBtnHandler());
        }
    }

    public void onPause() {
        if (reactInstanceManager != null && activity != null) {
            try {
                // A failure while pausing is reported through Babel.logRT instead of propagating
                // to the Activity.
                reactInstanceManager.onHostPause(activity);
            } catch (Throwable e) {
                Babel.logRT("mrn_host_pause", e.getMessage());
            }
        }
    }

    public void setReloadJSFromServer(boolean reloadJSFromServer) {
        this.reloadJSFromServer = reloadJSFromServer;
    }

    /**
     * Packages always go to the manager, but their view managers must also reach UIManagerModule.
     * This happens at once when a context exists. Otherwise it waits on a listener added with
     * addInstanceEventListenerFirst rather than addInstanceEventListener. When called before
     * onCreate, mrnInstance is null, so nothing is registered and only a Babel log is written.
     */
    public void registerAdditionalPackages(final List<ReactPackage> packages) {
        if (packages == null) return;

        if (mrnInstance == null || mrnInstance.getReactInstanceManager() == null) {
            Babel.logRT("rn_get_packages","mrnInstance.getReactInstanceManager() is null");
            return;
        }

        mrnInstance.getReactInstanceManager().registerAdditionalPackages(packages);
        try {
            Log.d("ViewManager", mrnInstance.getReactInstanceManager().getCurrentReactContext() == null ? "上下文空":"上下文不空");
            if (mrnInstance.getReactInstanceManager().getCurrentReactContext() != null) {
                //此时已有context.需要直接添加
                Log.d("ViewManager", "有context添加ViewManager");
                addViewManagerPackageToInstance(packages);
            } else {
                mrnInstance.addInstanceEventListenerFirst(new MRNInstanceEventListener() {
                    @Override
                    public void onSuccess(MRNInstance instance) {
                        if (instance == null || instance.getReactInstanceManager() == null) {
                            return;
                        }
                        Log.d("ViewManager", "无context添加ViewManager");
                        addViewManagerPackageToInstance(packages);
                    }

                    @Override
                    public void onError(MRNInstance instance, MRNException exception) {

                    }
                });
            }
        }catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Collects view managers only from packages that packageRegistered does not yet report and
     * records each one. The new list goes to the UI manager in a single call, so a package passed
     * twice contributes nothing the second time. With no current context the lookup throws, and
     * the exception is caught and printed.
     */
    private void addViewManagerPackageToInstance(List<ReactPackage> packages) {
        if (packages == null) return;

        if (mrnInstance == null || mrnInstance.getReactInstanceManager() == null) {
            return;
        }
        try {
            UIManagerModule uiManagerModule = mrnInstance.getReactInstanceManager().getCurrentReactContext().getNativeModule(UIManagerModule.class);
            if (uiManagerModule != null) {
                List<ViewManager> viewManagers = new ArrayList<>();
                for (ReactPackage rnPackage : packages) {
                    if (!mrnInstance.packageRegistered(rnPackage)) {
                        viewManagers.addAll(rnPackage.createViewManagers(uiManagerModule.getReactApplicationContext()));
                        mrnInstance.addPackageForViewManager(rnPackage);
                    }
                }
                if (viewManagers.size() > 0) {
                    uiManagerModule.a(viewManagers);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The callback may run later, once base bundles are initialized. onDestroy removes it with
     * removePendingInitedCallback so it cannot fire after the instance is released.
     */
    private void startReactApplication() {
        MRNBundleManager.sharedInstance().executeWhenBaseInitialized(jsBundleLoadedCallback);
    }

    /**
     * Forces an update through checkUpdateNow regardless of hasUnMountReactApplication. A
     * successful unzip then reaches startApplication through blockListener.
     */
    public void reLoad() {
        if (moduleScene == null) return;

        runBundleIfNeed(true);
    }

    private Runnable jsBundleLoadedCallback = new Runnable() {
        @Override
        public void run() {
            try {
                if (hasUnMountReactApplication) {
                    runBundleIfNeed();
                }
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Waits for an instance whose context was not ready in onCreate. The start is posted through
     * UIThreadUtil.runOnUiThread, so it runs on the UI thread whatever thread reports success.
     * onError does nothing.
     */
    private MRNInstanceEventListener mrnInstanceEventListener = new MRNInstanceEventListener() {
        @Override
        public void onSuccess(MRNInstance instance) {
            if (instance == null || instance.getReactInstanceManager() == null) {
                return;
            }
            reactInstanceManager = instance.getReactInstanceManager();
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (moduleScene.renderApplicationImmediately()) {
                        startReactApplication();
                    }
                }
            });
        }

        @Override
        public void onError(MRNInstance instance, MRNException exception) {

        }
    };


    /**
     * The debug kit is closed before reactInstanceManager is nulled, because isDebug reads that
     * field. Listeners are cleared before releaseCount, and both fields are nulled last so late
     * callbacks see no instance and return early.
     */
    public void onDestroy() {
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(activity);
        }
        if (isDebug()) {
            MRNDebugKit.close(activity);
        }
        if (null != moduleScene) {
            MRNBundleManager.sharedInstance().removePendingInitedCallback(jsBundleLoadedCallback);
        }
        if (mrnInstance != null) {
            mrnInstance.clearInstanceEventListener();

            mrnInstance.releaseCount();
        }
        reactInstanceManager = null;
        mrnInstance = null;
    }

    private MRNBundleManager.InstallAssetsBundleCallback installAssetsBundleCallback = new MRNBundleManager.InstallAssetsBundleCallback() {
        @Override
        public void onSuccess() {
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bundle is read back from storage after installation. It starts only if
                    // the bundle and its dependencies are complete; otherwise a single-bundle
                    // update is requested. onFail does nothing.
                    MRNBundle removeBundle = MRNStorageManager.sharedInstance().getBundle(bundleName);
                    if (MRNBundleUtils.checkBundleAndDependency(removeBundle)) {
                        startApplication();
                    } else if (mrnInstance != null) {
                        mrnInstance.checkUpdateNow(bundleName, false, blockListener);
                    }
                }
            });

        }

        @Override
        public void onFail() {
        }
    };

    /**
     * Of its callbacks only the two unzip ones act. Both post their work to the UI thread.
     */
    public MRNDownloadListener blockListener = new MRNDownloadListener() {

        @Override
        public void onStartDownload(String bundleName, String bundleVersion, String downloadUrl) {
        }

        @Override
        public void onDownloadSuccess(String bundleName, String bundleVersion, File newBundle, String fileHash, MRNUrlModel urlModel) {
        }

        @Override
        public void onDownloadFail(String bundleName, String bundleVersion, String message, MRNUrlModel urlModel) {
        }

        @Override
        public void unZipSuccess(final String bundleName, final String bundleVersion, final File cacheDir) {
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the manager does not yet know this name and version, the unzipped
                    // directory is installed first. For example, bundle "foo" at version "2.0" is
                    // read from cacheDir/foo_2.0. The app is then started in either case.
                    MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion);
                    if(mrnBundle == null){
                        File file = new File(cacheDir, bundleName + "_" + bundleVersion);
                        MRNBundleManager.sharedInstance().installBundleFromFile(file);
                    }
                    startApplication();
                }
            });
        }

        @Override
        public void unZipFail(String msg, final String bundleName, final String bundleVersion) {
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In debug mode the app starts even though the unzip failed. Otherwise only a
                    // log line is written and nothing is mounted.
                    if(isDebug()){
                        startApplication();
                    }else{
                        Log.d(TAG,"MRNDownload Faild. bundleName: " + bundleName + " bundleVersion: " + bundleVersion);
                    }
                }
            });
        }
    };



}
