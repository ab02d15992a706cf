/*
 * Runs a React Native module inside a host activity and forwards the activity's lifecycle to it.
 * The constructor reads the bundle name, component name and root view from the scene. onCreate
 * obtains a shared MRN instance for the bundle, then either starts it right away or waits for its
 * success listener. Starting takes one of three paths: reload JS from the dev server for the debug
 * bundle, run an installed bundle, or first install a preinstalled assets copy or download a
 * remote one, whose callbacks start the application later. The mountReactApplication flag is
 * shared by these paths, and onDestroy clears it through a posted unmount runnable.
 */
package com.dianping.gcmrnmodule.delegate

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.dianping.shield.env.ShieldEnvironment
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ae
import com.facebook.react.i
import com.facebook.react.uimanager.af
import com.facebook.react.uimanager.am
import com.meituan.android.mrn.components.MRNDebugKit
import com.meituan.android.mrn.config.MRNConfigManager
import com.meituan.android.mrn.debug.Environments
import com.meituan.android.mrn.engine.MRNBundleManager
import com.meituan.android.mrn.engine.MRNBundleUtils
import com.meituan.android.mrn.engine.MRNException
import com.meituan.android.mrn.engine.MRNInstance
import com.meituan.android.mrn.engine.MRNInstanceEventListener
import com.meituan.android.mrn.engine.MRNInstanceManager
import com.meituan.android.mrn.engine.MRNLauncher
import com.meituan.android.mrn.engine.MRNStorageManager
import com.meituan.android.mrn.engine.MTReactLauncher
import com.meituan.android.mrn.monitor.MRNLogan
import com.meituan.android.mrn.update.MRNDownloadListener
import com.meituan.android.mrn.update.MRNUrlModel
import com.meituan.android.mrn.utils.BundleUtils
import com.meituan.android.mrn.utils.ReflectUtil
import com.meituan.android.mrn.utils.UIThreadUtil
import com.meituan.android.paladin.b

import java.io.File

/**
 * hostActivity supplies the Application and is passed to every host lifecycle call; reactScene
 * supplies configuration and receives the ReactInstanceManager through startMRNModule once a
 * bundle runs.
 */
class MRNModuleBundleDelegate(private val hostActivity: Activity, private var reactScene: IModuleScene) {

    companion object {
        /**
         * A bundle with exactly this name is loaded through the dev support reload instead of from
         * installed bundles, as isLoadFromServer checks.
         */
        const val DEBUG_BUNDLE_NAME = "mrnmodule_debug"
        const val TAG = "MRNModuleBundleDelegate";

        init {
            b.a("8dab93bb9b4c99680f825c71d9dc6aea")
        }
    }

    private var reactInstanceManager: ReactInstanceManager? = null
    private var reactRootView: ReactRootView? = null
    private var application: Application? = null
    private var bundleName: String? = null
    private var componentName: String? = null
    private var mrnInstance: MRNInstance? = null
    private var mainHandler: Handler? = null
    /**
     * Becomes true once the scene has been handed a manager; init resets it to false, and the
     * unmount runnable sets it back to false so the bundle can be run again.
     */
    private var mountReactApplication = true

    /**
     * Used when onCreate finds the instance's React context not yet ready: on success it adopts
     * the instance's manager and calls start().
     */
    private val instanceEventListener: MRNInstanceEventListener = object : MRNInstanceEventListener {
        override fun onSuccess(instance: MRNInstance?) {
            instance?.reactInstanceManager?.apply {
                reactInstanceManager = this
                start()
            }
        }

        override fun onError(instance: MRNInstance?, exception: MRNException?) {}
    }
    /**
     * Unmounts only when a root view exists and the application is mounted; startReactApplication
     * removes this runnable if it is still pending, so a quick restart keeps the mounted view.
     */
    private val unMountReactApplicationAction = object : Runnable {
        override fun run() {
            if (reactRootView != null && mountReactApplication) {
                reactRootView!!.unmountReactApplication()
                mountReactApplication = false
            }
        }
    }

    /**
     * Passed to checkUpdateNow when no usable local bundle exists; only unZipSuccess acts,
     * starting the application after the download is unpacked.
     */
    private val blockListener = object : MRNDownloadListener {
        override fun onStartDownload(bundleName: String?, version: String?, url: String?) {}

        override fun onDownloadSuccess(bundleName: String?, version: String?, file: File?, url: String?, urlModel: MRNUrlModel?) {

        }

        override fun unZipSuccess(bundleName: String?, version: String?, dir: File?) {
            UIThreadUtil.runOnUiThread {
                // The bundle is installed only if the manager does not yet know this name and
                // version; the file is expected at dir/<name>_<version>, for example "foo_1.2.0"
                // for bundle foo at version 1.2.0.
                if (MRNBundleManager.sharedInstance().getBundle(bundleName, version) == null) {
                    val bundleFile = File(dir, "${bundleName}_${version}")
                    MRNBundleManager.sharedInstance().installBundleFromFile(bundleFile)
                }
                startApplication()
            }
        }

        override fun unZipFail(bundleName: String?, version: String?, message: String?) {}

        override fun onDownloadFail(bundleName: String?, version: String?, message: String?, urlModel: MRNUrlModel?) {}
    }
    /**
     * Runs after runBundle installs a preinstalled assets copy; on success it re-checks the stored
     * bundle and its dependencies and either starts it or falls back to a blocking remote update.
     */
    private val installAssetsBundleCallback = object : MRNBundleManager.InstallAssetsBundleCallback {
        override fun onFail() {}

        override fun onSuccess() {
            UIThreadUtil.runOnUiThread {
                mrnInstance?.apply {
                    if (MRNBundleUtils.checkBundleAndDependency(MRNStorageManager.sharedInstance().getBundle(this@MRNModuleBundleDelegate.bundleName))) {
                        startApplication()
                        // 0: loaded from a local bundle, 1: waiting for a remote download
                        isRemote = 0
                    } else {
                        checkUpdateNow(this@MRNModuleBundleDelegate.bundleName, false, blockListener)
                        isRemote = 1
                    }
                }
            }
        }
    }

    init {
        MRNConfigManager.parseConfigProviderMap()
        reactRootView = reactScene.reactRootView
        application = hostActivity.application
        bundleName = reactScene.jsBundleName
        componentName = reactScene.mainComponentName
        mainHandler = Handler(Looper.getMainLooper())
        mountReactApplication = false
        // The launcher is initialised only if it has not been created yet, so several delegates
        // share one launcher.
        if (!MRNLauncher.isCreateInit()) {
            initMRNLauncher()
        }
    }

    private fun initMRNLauncher() {
        application?.apply {
            MTReactLauncher.initMRNLauncher(this)
        }
    }

    fun onCreate() {
        // When ae.b() returns false, every field stays null, so the later lifecycle methods find
        // nothing to act on.
        if (!ae.b()) {
            return
        }
        // Registers the scene's packages, attaches the host activity to the manager and retains
        // the instance; onDestroy releases that count.
        mrnInstance = MRNInstanceManager.createInstance(application).getMRNInstance(bundleName)?.apply {
            this@MRNModuleBundleDelegate.mrnInstance = this
            this@MRNModuleBundleDelegate.reactInstanceManager = this.reactInstanceManager
            registerAdditionalPackage(reactScene.registPackages)
            ReflectUtil.setActivityToReactInstanceManager(hostActivity, this.reactInstanceManager)
            this.retainCount()
            this@MRNModuleBundleDelegate.reactInstanceManager = this.reactInstanceManager
        }
        // Starts at once when the React context is ready; otherwise, including when the instance
        // has no manager yet, start() is deferred to instanceEventListener.
        reactInstanceManager?.apply {
            if (this.hasInitializeReactContext()) {
                start()
            } else {
                mrnInstance?.addInstanceEventListener(instanceEventListener)
            }
        } ?: mrnInstance?.addInstanceEventListener(instanceEventListener)
        // The debug kit opens under the same condition that onDestroy uses to close it.
        reactInstanceManager?.apply {
            if (this.isUseDeveloperSupport || Environments.isDebugkitEnable(hostActivity)) {
                MRNDebugKit.open(this@MRNModuleBundleDelegate.hostActivity, null)
            }
        }
    }

    /**
     * A null or empty list does nothing; otherwise view managers are added now if a React context
     * exists, or by a listener added with addInstanceEventListenerFirst once the instance reports
     * success.
     */
    private fun registerAdditionalPackage(packages: MutableList<out i>?) {
        if (null != packages && packages.isNotEmpty()) {
            mrnInstance?.reactInstanceManager?.apply {
                registerAdditionalPackages(packages)
                try {
                    if (this.currentReactContext != null) {
                        addViewManagerPackageToInstance(packages)
                    } else {
                        mrnInstance?.addInstanceEventListenerFirst(object : MRNInstanceEventListener {
                            override fun onSuccess(mrnInstance: MRNInstance?) {
                                if (mrnInstance?.reactInstanceManager != null) {
                                    addViewManagerPackageToInstance(packages)
                                }
                            }

                            override fun onError(mrnInstance: MRNInstance, mrnException: MRNException) {

                            }

                        })
                    }
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Collects view managers only from packages not yet registered on the instance and marks each
     * as registered; for [P1, P2] with P1 already registered, only P2's managers are passed to
     * a(list), and a repeated call passes nothing.
     */
    private fun addViewManagerPackageToInstance(packages: List<i>?) {
        if (null != packages && packages.isNotEmpty()) {
            mrnInstance?.apply rnInstance@{
                this@MRNModuleBundleDelegate.reactInstanceManager?.apply reactManager@{
                    try {
                        currentReactContext?.apply context@{
                            getNativeModule(af::class.java)?.apply {
                                val list = ArrayList<am>()
                                for (packageItem in packages) {
                                    if (!this@rnInstance.packageRegistered(packageItem)) {
                                        list.addAll(packageItem.createViewManagers(this.reactApplicationContext))
                                        this@rnInstance.addPackageForViewManager(packageItem)
                                    }
                                }
                                if (list.isNotEmpty()) {
                                    this.a(list)
                                }
                            }
                        }
                    } catch (e: Throwable) { }
                }
            }
        }
    }

    fun onResume() {
        // The scene's back button handler is passed along so hardware back presses reach it.
        reactInstanceManager?.onHostResume(hostActivity, reactScene.defaultHardwareBackBtnHandler)
    }

    fun onPause() {
        // A failure while pausing is logged rather than thrown, so the activity's pause continues.
        try {
            reactInstanceManager?.onHostPause(hostActivity)
        } catch (throwable: Throwable) {
            ShieldEnvironment.shieldLogger.codeLogError(MRNModuleBundleDelegate::class.java, "MRNModuleBundleDelegate OnPauseFailed: ${throwable.message}", TAG)
        }
    }

    private fun start() {
        // Runs on the UI thread and does nothing unless the scene asks to render immediately.
        UIThreadUtil.runOnUiThread {
            if (reactScene.renderApplicationImmediately()) {
                if (isLoadFromServer()) {
                    loadServerJS()
                } else {
                    startReactApplication()
                }
            }
        }
    }

    private fun isLoadFromServer(): Boolean {
        // Kotlin's equals on a nullable String returns false for a null bundleName, so a missing
        // name never takes the server path.
        return bundleName.equals(DEBUG_BUNDLE_NAME)
    }

    private fun loadServerJS() {
        reactInstanceManager?.apply {
            // Returns when already mounted; the forced listener removes itself on the first
            // context initialisation, so the scene is started once per reload, and handleReloadJS
            // then triggers that reload.
            if (mountReactApplication) {
                return
            }
            this.addReactInstanceEventListenerForce(object : ReactInstanceManager.b {
                override fun onReactContextInitialized(context: ReactContext?) {
                    val listener = this
                    reactInstanceManager?.apply {
                        this.removeReactInstanceEventListener(listener)
                        reactScene.startMRNModule(this)
                        mountReactApplication = true
                    }
                }

            })
            devSupportManager.handleReloadJS()
        }
    }

    private fun startReactApplication() {
        mainHandler?.apply {
            // A pending unmount is cancelled before the flag is read, so the running application
            // is not torn down after a restart.
            removeCallbacks(unMountReactApplicationAction)
        }
        if (!mountReactApplication) {
            runBundle()
        }
    }

    /**
     * Chooses between the local bundle, the assets copy and a download, setting isRemote to match;
     * only the download path waits on blockListener.
     */
    private fun runBundle() {
        mrnInstance?.apply {
            val manager = MRNBundleManager.sharedInstance()
            val bundle = manager.getBundle(this@MRNModuleBundleDelegate.bundleName)
            // Once preinstalled bundles have been handled, a valid local bundle starts at once,
            // and a failed version check only starts a background update with no listener.
            if (manager.hasBusinessCompleted()) {
                if (MRNBundleUtils.checkBundleAndDependency(bundle)) {
                    startApplication()
                    isRemote = 0
                    if (!MRNInstance.checkBundleVersion(bundle)) {
                        checkUpdateNow(this@MRNModuleBundleDelegate.bundleName, false, null)
                    }
                } else {
                    checkUpdateNow(this@MRNModuleBundleDelegate.bundleName, false, blockListener)
                    isRemote = 1
                }
            } else {
                val assetsBundle = manager.getBusinessAssetsBundleName(this@MRNModuleBundleDelegate.bundleName)
                if (MRNBundleUtils.checkBundleAndDependency(bundle)) {
                    // Before preinstallation is complete, a newer assets copy wins: local 1.0.0
                    // with assets 1.1.0 compares greater than zero, so the assets copy is
                    // installed and its callback starts it; with local 1.2.0 the local bundle
                    // runs.
                    if (assetsBundle != null && !TextUtils.isEmpty(assetsBundle.bundleVersion) && BundleUtils.compareBundleVersion(assetsBundle.bundleVersion, bundle.version) > 0) {
                        manager.installBundleFromAssets(assetsBundle, installAssetsBundleCallback)
                    } else {
                        startApplication()
                        isRemote = 0
                        MRNLogan.i("MRNLogan", "MRNModuleBundleDelegate:runBundleIfNeed, 预置包没有加载完成，有本地包，但本地包版本高于或等于预置包版本，直接加载本地包")
                    }
                } else {
                    // With no valid local bundle, an assets copy is preferred over a blocking
                    // remote download.
                    if (assetsBundle != null) {
                        manager.installBundleFromAssets(assetsBundle, installAssetsBundleCallback)
                    } else {
                        checkUpdateNow(this@MRNModuleBundleDelegate.bundleName, false, blockListener)
                        isRemote = 1
                    }
                }
            }
        }
    }

    private fun startApplication() {
        // Does nothing when mrnInstance is null, so install or download callbacks that arrive
        // after onDestroy do not start the bundle.
        mrnInstance?.apply {
            runJsBundle(this@MRNModuleBundleDelegate.bundleName)
            currentModuleName = componentName
            reactScene.startMRNModule(this@MRNModuleBundleDelegate.reactInstanceManager)
            mountReactApplication = true
        }
    }

    fun onDestroy() {
        // The manager receives onHostDestroy first; the unmount is then posted to the main thread,
        // and the instance's listeners are cleared before its retain count is released.
        reactInstanceManager?.apply {
            onHostDestroy(hostActivity)
            if (isUseDeveloperSupport || Environments.isDebugkitEnable(hostActivity)) {
                MRNDebugKit.close(hostActivity)
            }
        }
        mainHandler?.post(unMountReactApplicationAction)
        mrnInstance?.apply {
            clearInstanceEventListener()
            releaseCount()
        }
        // Clearing both references turns later lifecycle calls and late callbacks into no-ops,
        // since each reaches them only through null-safe calls.
        reactInstanceManager = null
        mrnInstance = null;
    }
}
