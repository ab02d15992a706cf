/*
 * Hosts one React Native page in an Activity for an MRNBaseView: it binds the view's ReactRootView
 * to an MRNInstance and decides whether the page's bundle runs as it is, is first unpacked from
 * assets, or is downloaded, then starts the component. onCreate takes the instance. Once its React
 * context exists, startReactApplication queues mJSBundleLoadedCallback, which calls
 * runBundleIfNeed and ends in startApplication or showErrorView, with blockListener and
 * installAssetsBundleCallback bringing asynchronous results back. Activity lifecycle calls, keys
 * and app background switches go to the ReactInstanceManager, the lifecycle observer and JS device
 * events, and onDestroy undoes what onCreate registered.
 */
package com.meituan.android.mrn.container;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.f.a.a;
import com.facebook.react.MRNRootView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.an;
import com.facebook.react.bridge.o;
import com.facebook.react.common.c;
import com.facebook.react.devsupport.h;
import com.facebook.react.ReactPackage;
import com.facebook.react.log.b;
import com.facebook.react.log.d;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.components.MRNDebugKit;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.engine.MRNException;
import com.meituan.android.mrn.engine.MRNHornConfig;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceEventListener;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.engine.MRNInstanceState;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MRNLifecycleObserver;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.monitor.MRNJSCallExceptionHandler;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.monitor.MetricsUtil;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.services.KNBBridgeStrategy;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.mrn.utils.AppStateSwitchUtil;
import com.meituan.android.mrn.utils.BundleUtils;
import com.meituan.android.mrn.utils.MRNLogger;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps per-page state (URL, instance, root view, timing), while the MRNInstance comes from
 * MRNInstanceManager by bundle name and is counted with retainCount and releaseCount, so onCreate
 * must come before onDestroy for that count to balance.
 */
public class MRNPureDelegate extends MRNBaseDelegate {

    private static final String TAG = MRNPureDelegate.class.getSimpleName();

    /**
     * Read once from MRNHornConfig in the constructor; when true, the constructor passes
     * MRNLogger's instance to d.a().a() and onDestroy passes lastLogger back the same way.
     */
    private boolean useLogger = false;
    /**
     * The value returned by d.a().b() at construction, kept so onDestroy can hand it back; cleared
     * there.
     */
    private b lastLogger = null;

    /**
     * Bound to the main looper, so the delayed unmount action runs on the main thread whichever
     * thread posts it.
     */
    private Handler mHandler;

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private Application mApplication;
    private MRNBaseView mrnBaseView;
    private MRNURL mURL;

    /**
     * Its a(keyCode, focusedView) result decides whether onKeyUp reloads the JS in debug builds.
     */
    private h mDoubleTapReloadRecognizer;
    /**
     * Created only in mInstanceEventListener.onSuccess, so lifecycle calls that arrive before the
     * instance reports success skip it; every use checks for null.
     */
    private MRNLifecycleObserver mLifecycleObserver;
    /**
     * True while no React application is mounted in mReactRootView: set by the unmount action,
     * cleared by startApplication. mJSBundleLoadedCallback runs the bundle logic only while it is
     * true, which keeps a running page from being started a second time.
     */
    private boolean mHasUnmountReactApplication;

    /**
     * Set in onCreate and cleared at the end of onDestroy; it is also null when creation threw or
     * af.b() returned false, and most methods return early in that case.
     */
    private MRNInstance mMRNInstance;

    /**
     * Nanosecond timestamp of the previous Choreographer frame seen by the render-time callback; 0
     * means no frame has been seen yet.
     */
    private long mLastFrameTime = 0;

    /**
     * Wall-clock start of the page load; both the first-render report and the exit report in
     * onDestroy measure from it.
     */
    private long startPageLoadTime=0;

    /**
     * Set on the first background switch and not cleared afterwards, so a first render after the
     * app went to background is reported as a background load time instead of a normal one.
     */
    private boolean hasEnterBackground = false;

    /**
     * Event names sent to JS through MRNInstanceManager.emitDeviceEventMessage when the app moves
     * between background and foreground.
     */
    private static final String kAppEnterBackground = "AppEnterBackground";
    private static final String kAppEnterForeground = "AppEnterForeground";
    //当 container 对应的 view 在页面上显示时回调
    private static final String kContainerViewDidAppearMessageName = "containerViewDidAppear";
    //当 container 对应的 view 在页面上消失时回调
    private static final String kContainerViewDidDisappearMessageName = "containerViewDidDisappear";
    //当 container 对应的 view 在页面上释放时回调
    private static final String kContainerViewReleaseMessageName = "containerViewDidReleased";

    /**
     * Only stores references and does global setup; the instance is not looked up until onCreate,
     * which relies on mHasUnmountReactApplication starting true so that the first bundle callback
     * reaches runBundleIfNeed.
     */
    public MRNPureDelegate(Activity mActivity, MRNBaseView mrnBaseView) {

        a.b(mActivity);
        a.b(mrnBaseView);
        a.b(mrnBaseView.getReactRootView());

        this.mActivity = mActivity;
        mApplication = mActivity.getApplication();
        this.mrnBaseView = mrnBaseView;


        // The clock starts here, before onCreate, so reported load times include the instance
        // lookup, any download and the first render.
        this.startPageLoadTime = System.currentTimeMillis();
        mHandler = new Handler(Looper.getMainLooper());

        mReactRootView = this.mrnBaseView.getReactRootView();
        mDoubleTapReloadRecognizer = new h();
        // fixme 初始为已经释放的状态，为了让onCreate函数走完整逻辑
        mHasUnmountReactApplication = true;

        // 注册回台切换的监听
        AppStateSwitchUtil.getInstance().addListener(onAppStateSwitchListener);

        // The launcher is set up by this page when it is not yet initialised; initMRNLauncher does
        // nothing without an Application.
        if (!MRNLauncher.isCreateInit()) {
            initMRNLauncher();
        }

        //首次判断
        useLogger = MRNHornConfig.useLogger();
        // The d.a() result is null-checked before use. When the value from d.a().b() already is
        // MRNLogger's instance nothing is replaced, and the matching check in onDestroy then
        // leaves it alone as well.
        if (useLogger && null != d.a()) {
            lastLogger = d.a().b();
            if (lastLogger != MRNLogger.getInstance()) {
                System.out.println("store mtrnlogger:" + lastLogger);
                d.a().a(MRNLogger.getInstance());
            }
        }
    }

    /**
     * Adds the view managers of packages the instance has not yet recorded to the live
     * UIManagerModule. Each package is checked with packageRegistered and then recorded with
     * addPackageForViewManager, so calling this again with the same list adds nothing twice. The
     * collected list goes to nativeModule.a only when non-empty. Callers invoke it only once a
     * ReactContext exists; any Throwable is printed and swallowed.
     */
    private void addViewManagerPackageToInstance(List<ReactPackage> packages) {
        if (packages == null) {
            return;
        }
        if (mMRNInstance == null || mMRNInstance.getReactInstanceManager() == null) {
            return;
        }
        try {
            UIManagerModule nativeModule = mMRNInstance.getReactInstanceManager().getCurrentReactContext().getNativeModule(UIManagerModule.class);
            if (nativeModule != null) {
                List<ViewManager> viewManagers = new ArrayList<>();
                for (ReactPackage reactPackage : packages) {
                    if (!mMRNInstance.packageRegistered(reactPackage)) {
                        viewManagers.addAll(reactPackage.createViewManagers(nativeModule.getReactApplicationContext()));
                        mMRNInstance.addPackageForViewManager(reactPackage);
                    }
                }
                if (viewManagers.size() > 0) {
                    // 添加viewManager内容
                    nativeModule.a(viewManagers);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the payload for every device event this delegate emits: the view's launch options, or
     * an empty Bundle, plus a rootTag entry holding the root view's tag unless the options already
     * carry one. The Bundle is passed through com.facebook.react.bridge.b.b; any Throwable yields
     * null, which emitDeviceEventMessage then receives.
     */
    private an getEmitParams() {
        try {
            Bundle bundle = mrnBaseView.getLaunchOptions();
            if (null == bundle) {
                bundle = new Bundle();
            }
            if (null != mReactRootView && !bundle.containsKey("rootTag")) {
                bundle.putInt("rootTag", mReactRootView.getRootViewTag());
            }
            return com.facebook.react.bridge.b.b(bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Called from the constructor only when MRNLauncher reports it is not yet initialised; logs to
     * stdout and MRNLogan before initialising.
     */
    private void initMRNLauncher() {
        System.out.println("initMRNLauncher");
        MRNLogan.i("MRNLauncher", "initMRNLauncher");
        if (mApplication != null) {
            MTReactLauncher.initMRNLauncher(mApplication);
        }
    }

    /**
     * Chooses the decision path by MRNUpdater's useTag flag; both paths check in the same order
     * and differ in the update calls they make and in how they treat a good local bundle once
     * migration is complete.
     */
    private void runBundleIfNeed(boolean isForce) {
        if (!MRNUpdater.getShareInstance().useTag()) {
            runBundleIfNeedOld(isForce);
        } else {
            runBundleIfNeedNew(isForce);
        }
    }

    /**
     * Every branch either calls startApplication now or hands off to blockListener or
     * installAssetsBundleCallback, which later start the page or show the error view. A debug
     * build without a legal URL skips all local and remote checks and starts at once.
     */
    private void runBundleIfNeedNew(boolean isForce) {
        MRNBundleManager bundleManager = MRNBundleManager.sharedInstance();
        String bundleName = getBundleName();
        // A forced URL requests an update with blockListener even when a valid local bundle is
        // present; no local check is made.
        if (isForce) {
            //1. 强制刷新
            mMRNInstance.checkUpdateNowNew(bundleName, true, blockListener);
        } else if (Environments.DEBUG && (getMRNURL() == null || !getMRNURL().isLegal())) {
            //2. debug环境，直接加载
            Log.d(TAG, "runBundleIfNeed debug环境，直接加载");
            startApplication();
        } else {
            // mrnBundle is fetched once and used by both branches; its version is read only after
            // checkBundleAndDependency has accepted it.
            MRNBundle mrnBundle = bundleManager.getBundle(bundleName);
            if (bundleManager.hasBusinessCompleted()) {
                if (MRNBundleUtils.checkBundleAndDependency(mrnBundle)) {
                    //3. 已经有包了，直接加载即可
                    Log.d(TAG, "runBundleIfNeed 本地有包&&包依赖全 直接加载");
                    startApplication();
                    //4. 在第3步的情况下，如果版本不是最新，拉取最新包
                    if (!MRNInstance.checkBundleVersion(mrnBundle)) {
                        Log.d(TAG, "runBundleIfNeed 版本不是最新，拉取配置，不回调");
                        mMRNInstance.checkUpdateNowNew(bundleName, false, null);
                    }
                } else {
                    //5. 没有包or包不符合要求，拉取最新包
                    Log.d(TAG, "runBundleIfNeed 本地无包或本地包依赖不全，拉取最新包");
                    mMRNInstance.checkUpdateNowNew(bundleName, false, blockListener);
                }
            } else {
                //还没有完成资源迁移，解开业务assets包，并且直接判断业务包的版本号是否存在，如果存在，直接启动
                //没有业务包，或者已有的业务包版本号低于assets version，解开业务包
                //6. 业务包与预置包
                MRNBundleManager.AssetsBundle assetsBundle = bundleManager.getBusinessAssetsBundleName(bundleName);
                if (MRNBundleUtils.checkBundleAndDependency(mrnBundle)) {
                    // Example: the local bundle passes the dependency check, and the assets bundle
                    // has a non-empty version for which compareBundleVersion(assetsVersion,
                    // localVersion) is positive; the assets copy is then installed and
                    // installAssetsBundleCallback starts or fails the page. A null assets bundle,
                    // an empty version or a non-positive comparison starts the local bundle at
                    // once.
                    if (assetsBundle != null && !TextUtils.isEmpty(assetsBundle.bundleVersion)
                            && (BundleUtils.compareBundleVersion(assetsBundle.bundleVersion, mrnBundle.version) > 0)) {
                        bundleManager.installBundleFromAssets(assetsBundle, installAssetsBundleCallback);
                    } else {
                        //如果包版本已经是最新的版本，则直接启动
                        startApplication();
                    }
                } else {
                    //解开assets中的业务包
                    if (assetsBundle != null) {
                        // Without a usable local bundle, the assets copy is preferred over the
                        // network; only when there is none is the bundle requested with
                        // blockListener.
                        bundleManager.installBundleFromAssets(assetsBundle, installAssetsBundleCallback);
                    } else {
                        //7. 上面两种情况都不满足，即没有业务包也没有预置包，拉取业务包
                        mMRNInstance.checkUpdateNowNew(bundleName, false, blockListener);
                    }
                }
            }
        }
    }


    /**
     * Used when MRNUpdater's useTag is false. Unlike runBundleIfNeedNew, once migration is
     * complete it compares no versions: a bundle that passes checkBundleAndDependency starts
     * immediately and marks the instance's isRemote as 0, while a failing one sets isRemote to 1
     * and waits for a download through blockListener.
     */
    private void runBundleIfNeedOld(boolean isForce) {
        MRNBundleManager bundleManager = MRNBundleManager.sharedInstance();
        String bundleName = getBundleName();
        if (isForce) {
            //1. 强制刷新
            MRNLogan.i(TAG, "runBundleIfNeed，强制更新");
            mMRNInstance.checkUpdateNow(bundleName, blockListener);
        } else if (Environments.DEBUG && (getMRNURL() == null || !getMRNURL().isLegal())) {
            //2. debug环境，直接加载
            Log.d(TAG, "runBundleIfNeed debug环境，直接加载");
            startApplication();
        } else {
            MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(bundleName);
            if (bundleManager.hasBusinessCompleted()) {
                if (!MRNBundleUtils.checkBundleAndDependency(mrnBundle)) {
                    //3. 没有预置包 或 预置包依赖不全，强制更新
                    MRNLogan.i("MRNLogan", String.format("mrnLocalBundleNonExist&name=%s", bundleName));
                    Log.d(TAG, "runBundleIfNeed 无预置包 或 预置包依赖不全，强制更新");
                    mMRNInstance.isRemote = 1;
                    mMRNInstance.checkUpdateNow(bundleName, blockListener);
                } else {
                    //4. 有预置包，直接加载
                    MRNLogan.i("MRNLogan", String.format("mrnLoadLocalBundle&name=%s", bundleName));
                    Log.d(TAG, "runBundleIfNeed 有预置包，直接加载");
                    mMRNInstance.isRemote = 0;
                    startApplication();
                }
            } else {
                //还没有完成资源迁移，解开业务assets包，并且直接判断业务包的版本号是否存在，如果存在，直接启动
                //没有业务包，或者已有的业务包版本号低于assets version，解开业务包
                //6. 业务包与预置包
                MRNBundleManager.AssetsBundle assetsBundle = bundleManager.getBusinessAssetsBundleName(bundleName);
                if (MRNBundleUtils.checkBundleAndDependency(mrnBundle)) {
                    // Same choice between the assets copy and the local bundle as in
                    // runBundleIfNeedNew.
                    if (assetsBundle != null && !TextUtils.isEmpty(assetsBundle.bundleVersion)
                            && (BundleUtils.compareBundleVersion(assetsBundle.bundleVersion, mrnBundle.version) > 0)) {
                        bundleManager.installBundleFromAssets(assetsBundle, installAssetsBundleCallback);
                    } else {
                        //如果包版本已经是最新的版本，则直接启动
                        startApplication();
                    }
                } else {
                    //解开assets中的业务包
                    if (assetsBundle != null) {
                        bundleManager.installBundleFromAssets(assetsBundle, installAssetsBundleCallback);
                    } else {
                        //7. 上面两种情况都不满足，即没有业务包也没有预置包，拉取业务包
                        mMRNInstance.checkUpdateNowNew(bundleName, false, blockListener);
                    }
                }
            }
        }
    }


    //隐藏ReactRootView，显示错误ErrorView
    private static void showErrorView(final MRNBaseView mrnBaseView) {
        if (mrnBaseView == null) {
            return;
        }
        // The view work goes through UIThreadUtil.runOnUiThread because it changes the view tree.
        // The error view is added to the root view's parent at full size and the root view is set
        // to GONE. If the error view already sits in that parent nothing changes; if it sits in
        // another parent it is moved. A null error view leaves the page untouched, and any
        // Throwable is printed.
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReactRootView mReactRootView = mrnBaseView.getReactRootView();
                    ViewGroup parent = (ViewGroup) mReactRootView.getParent();
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    View errorView = mrnBaseView.getErrorView();
                    //没有设置errorview
                    if (null == errorView) {
                        return;
                    }
                    if (null == errorView.getParent()) {
                        mReactRootView.setVisibility(View.GONE);
                        parent.addView(errorView, layoutParams);
                    } else if (errorView.getParent() != parent) {
                        ((ViewGroup) errorView.getParent()).removeView(errorView);
                        mReactRootView.setVisibility(View.GONE);
                        parent.addView(errorView, layoutParams);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Unmounts at most once per mount: the flag guard makes repeated posts harmless, and setting
     * the flag lets a later mJSBundleLoadedCallback run the bundle logic again.
     */
    private Runnable mUnmountReactApplicationAction = new Runnable() {
        public void run() {
            if ((mReactRootView != null) && (!mHasUnmountReactApplication)) {
                mReactRootView.unmountReactApplication();
                mHasUnmountReactApplication = true;
            }
        }
    };

    /**
     * Returns true only when a manager exists and the handler read from it through ReflectUtil is
     * an MRNJSCallExceptionHandler, which then receives the extra handler; before onCreate sets
     * mReactInstanceManager it returns false, and exceptions are logged and also give false.
     */
    public boolean addJsCallExceptionHandler(o handler) {
        try {
            if (null != mReactInstanceManager) {
                o exceptionHandler = ReflectUtil.getJSCallExceptionHandler(mReactInstanceManager);
                if (null != exceptionHandler && exceptionHandler instanceof MRNJSCallExceptionHandler) {
                    ((MRNJSCallExceptionHandler) exceptionHandler).addJSCallExceptionHandler(handler);
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * A legal MRNURL wins over the name the base view declares; getMRNURL may build that URL from
     * the Activity's intent data on its first call.
     */
    public String getBundleName() {
        if (getMRNURL() != null && getMRNURL().isLegal()) {
            return getMRNURL().getMetaName();
        }
        return this.mrnBaseView.getJSBundleName();
    }

    /**
     * Release builds take the URL's component name, or else the base view's main component. Debug
     * builds do the same but fall back once more, to the value c.b reads for the key
     * mrn_server_component, when both are empty; for example, no URL component and an empty main
     * component name give that stored value.
     */
    public String getComponentName() {
        if (Environments.DEBUG) {
            String serverComponentName = c.b(mApplication, "mrn_server_component", "");
            String componentName;
            if (getMRNURL() != null && !TextUtils.isEmpty(getMRNURL().getComponentName())) {
                componentName = getMRNURL().getComponentName();
            } else {
                componentName = mrnBaseView.getMainComponentName();
            }
            if (!TextUtils.isEmpty(componentName)) {
                return componentName;
            }
            return serverComponentName;
        } else {
            if (getMRNURL() != null && !TextUtils.isEmpty(getMRNURL().getComponentName())) {
                return getMRNURL().getComponentName();
            }
            return mrnBaseView.getMainComponentName();
        }
    }

    /**
     * Builds mURL from uri only when none is stored yet, so an earlier URL takes precedence over
     * the argument; a null uri returns an empty string without touching mURL.
     */
    public String getJSBundleName(Uri uri) {
        if (uri != null) {
            if (mURL == null) {
                mURL = new MRNURL(uri);
            }
            return mURL.getMetaName();
        }
        return "";
    }

    public MRNInstance getMRNInstance() {
        return mMRNInstance;
    }

    public MRNURL getMRNURL() {
        return getMRNURL(null);
    }

    /**
     * A null uri builds mURL once from the Activity intent's data and otherwise returns what is
     * stored, possibly null. A non-null uri always replaces the stored URL, which changes what
     * getBundleName, getComponentName and isForce return afterwards.
     */
    public MRNURL getMRNURL(Uri uri) {
        if (uri == null) {
            if (mURL == null && getPlainActivity() != null && getPlainActivity().getIntent() != null && getPlainActivity().getIntent().getData() != null) {
                uri = getPlainActivity().getIntent().getData();
                mURL = new MRNURL(uri);
            }
        } else {
            mURL = new MRNURL(uri);
        }
        return mURL;
    }

    /**
     * Same caching as getJSBundleName, returning the component name instead of the meta name.
     */
    public String getMainComponentName(Uri uri) {
        if (uri != null) {
            if (mURL == null) {
                mURL = new MRNURL(uri);
            }
            return mURL.getComponentName();
        }
        return "";
    }

    public Activity getPlainActivity() {
        return mActivity;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    /**
     * True with developer support on the manager or the debug kit enabled for this Activity;
     * unZipFail uses it to start the page even when unpacking failed.
     */
    public boolean isDebug() {
        return ((mReactInstanceManager != null && mReactInstanceManager.isUseDeveloperSupport()) || Environments.isDebugkitEnable(mActivity));
    }

    /**
     * Read by mJSBundleLoadedCallback to choose a forced update; false while no URL is stored.
     */
    public boolean isForce() {
        return mURL != null && mURL.isForce();
    }

    /**
     * Results go to the manager, the lifecycle observer, KNBBridgeStrategy and the page router in
     * that order; the first two are skipped while not yet created.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(mActivity, requestCode, resultCode, data);
        }
        if (mLifecycleObserver != null) {
            mLifecycleObserver.onActivityResult(requestCode, resultCode, data);
        }
        KNBBridgeStrategy.onActivityResult(mActivity, requestCode, resultCode, data);
        onPageRouterActivityResult(requestCode, resultCode, data);
    }

    /**
     * The observer is told first in every case. Returns false, leaving the back press to the
     * caller, when there is no instance, manager or bundle, or when the instance is in ERROR
     * state; otherwise the manager handles it and true is returned.
     */
    public boolean onBackPressed() {

        if (mLifecycleObserver != null) {
            mLifecycleObserver.onBackPressed();
        }

        if (mMRNInstance == null ||
                mMRNInstance.getReactInstanceManager() == null ||
                mMRNInstance.bundle == null) {
            return false;
        }
        if (mMRNInstance.instanceState == MRNInstanceState.ERROR) {
            return false;
        }
        mMRNInstance.getReactInstanceManager().onBackPressed();
        return true;
    }

    public void onCreate() {
        String bundleName = getBundleName();

        try {
            // A failure to create or look up the instance is only reported through MRNLogan.babel;
            // mMRNInstance then stays null and the branch below handles it.
            mMRNInstance = MRNInstanceManager.createInstance(mApplication).getMRNInstance(bundleName);
        } catch (Throwable e) {
            MRNLogan.babel("mrn_delegate_create_error", e);
        }

        //fixme 是否要在此处检查bundle包
        if (!com.facebook.react.bridge.af.b()) {
            // When af.b() returns false, any instance found is dropped, so all later lifecycle
            // calls see no instance.
            mMRNInstance = null;
            showErrorView(mrnBaseView);
            return;
        }
        //1. container中加载bundle失败，直接显示errorview
        if (mMRNInstance == null) {
            // Here the error view is made visible in place rather than through showErrorView, so
            // the root view is not hidden and the error view is not moved.
            if (mrnBaseView.getErrorView() != null) {
                mrnBaseView.getErrorView().setVisibility(View.VISIBLE);
            }
            return;
        }

        //建立匿名类引用
        if (mMRNInstance != null) {
            ReflectUtil.setActivityToReactInstanceManager(mActivity, mMRNInstance.getReactInstanceManager());
        }
        Log.d(TAG, "" + mMRNInstance);

        // Paired with releaseCount in onDestroy; both run only when an instance is present.
        mMRNInstance.retainCount();

        // Packages are registered before the event listener is added; if no React context exists
        // yet, registerAdditionalPackages attaches its own listener through
        // addInstanceEventListenerFirst.
        registerAdditionalPackages(mrnBaseView.getRegistPackages());

        mReactInstanceManager = mMRNInstance.getReactInstanceManager();

        mMRNInstance.addInstanceEventListener(mInstanceEventListener);

        // With a context already present the page starts now; otherwise
        // mInstanceEventListener.onSuccess starts it later.
        if (mReactInstanceManager.hasInitializeReactContext()) {
            Log.d(TAG, "delegate onCreate startReactApplication");
            startReactApplication();
        }

        // Opened here and closed in onDestroy under the same condition.
        if ((mReactInstanceManager != null && mReactInstanceManager.isUseDeveloperSupport()) || Environments.isDebugkitEnable(mActivity)) {
            MRNDebugKit.open(mActivity);
        }
    }


    public void onDestroy() {

        try {
            //恢复默认，更新logan
            if (useLogger) {
                // Hands the stored value back to d.a().a() unless it already is MRNLogger's
                // instance.
                if (null != lastLogger && lastLogger != MRNLogger.getInstance()) {
                    System.out.println("rollbackto mtrnlogger:" + lastLogger);
                    d.a().a(lastLogger);
                }
                lastLogger = null;
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }

        // The page counts as shown unless the root view is an MRNRootView with no children; any
        // other root view type counts as shown.
        boolean showError = false;
        if (mReactRootView != null && //
                mReactRootView instanceof MRNRootView && //
                mReactRootView.getChildCount() == 0) {
            showError = true;
        }

        // Example: constructed at 1,000 ms and destroyed at 4,500 ms gives a duration of "3500";
        // with no start time it stays 0.
        long pageLoadDuration = 0;
        if (startPageLoadTime > 0) {
            pageLoadDuration = System.currentTimeMillis() - startPageLoadTime;
        }
        boolean isInitActive = false;
        if (mReactInstanceManager != null) {
            isInitActive = mReactInstanceManager.hasInitializeReactContext();
        }

        // Falls back to UNKNOWN when there is no instance or the instance has no state.
        String instanceState = MRNInstanceState.UNKNOWN.toString();
        if (mMRNInstance != null && mMRNInstance.instanceState != null) {
            instanceState = mMRNInstance.instanceState.toString();
        }

        MRNDashboard.newInstance().sendPageLoadExit(getBundleName(), getComponentName(), !showError,
                String.valueOf(pageLoadDuration), isInitActive, instanceState);

        // Pairs with the constructor's addListener, so no later app-state switch reaches this
        // page.
        AppStateSwitchUtil.getInstance().removeListener(onAppStateSwitchListener);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(mActivity);
        }
        // Even with a delay of 0 the unmount is posted, so it runs on a later pass of the main
        // looper, after the host destroy above.
        unmountReactApplication(0);
        if (mLifecycleObserver != null) {
            mLifecycleObserver.onDestroy();
        }

        //删除强更回调
        try {
            // Errors are ignored so that the remaining cleanup still runs.
            if (MRNUpdater.getShareInstance() != null) {
                MRNUpdater.getShareInstance().removeForceCallBack(getBundleName());
            }
        } catch (Throwable e) {
        }

        if ((mReactInstanceManager != null && mReactInstanceManager.isUseDeveloperSupport()) || Environments.isDebugkitEnable(mActivity)) {
            MRNDebugKit.close(mActivity);
        }

        // FIXME 停止picasso加载任务
        try {
            Picasso.f(mApplication).c();
        } catch (Exception ex) {
            //ignore
        }
        // Removes the callback if it is still queued, so a base initialisation that completes
        // later cannot start this page.
        MRNBundleManager.sharedInstance().removePendingInitedCallback(mJSBundleLoadedCallback);

        // Listeners are cleared before the count is released, and the release event is emitted
        // while the instance reference is still held.
        if (mMRNInstance != null) {
            mMRNInstance.clearInstanceEventListener();
            mMRNInstance.releaseCount();
            MRNInstanceManager.emitDeviceEventMessage(mMRNInstance, kContainerViewReleaseMessageName, getEmitParams());
        }

        // Nulled last, so later calls such as onBackPressed and the app-state listener see no
        // instance and return early.
        mReactInstanceManager = null;
        mMRNInstance = null;
    }


    /**
     * Acts only in debug builds with a dev support manager. Key code 82, KeyEvent.KEYCODE_MENU,
     * opens the developer options, and a key the recognizer accepts reloads the JS; both consume
     * the event by returning true.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (Environments.DEBUG && mReactInstanceManager != null && mReactInstanceManager.getDevSupportManager() != null) {
            if (keyCode == 82) {
                mReactInstanceManager.getDevSupportManager().showDevOptionsDialog();
                return true;
            }
            if (a.b(mDoubleTapReloadRecognizer).a(keyCode, getPlainActivity().getCurrentFocus())) {
                mReactInstanceManager.getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when a manager exists to receive the intent; the observer is told either
     * way.
     */
    public boolean onNewIntent(Intent intent) {

        if (mLifecycleObserver != null) {
            mLifecycleObserver.onNewIntent(intent);
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
            return true;
        }
        return false;
    }

    /**
     * A failing host pause is reported through MRNLogan.babel and does not stop the observer call
     * or the disappear event, which is sent only when an instance exists.
     */
    public void onPause() {
        if (mReactInstanceManager != null && mActivity != null) {
            try {
                mReactInstanceManager.onHostPause(mActivity);
            } catch (Throwable th) {
                MRNLogan.babel("mrn_host_pause", th);
            }
        }
        if (mLifecycleObserver != null) {
            mLifecycleObserver.onPause();
        }

        if (mMRNInstance != null) {
            MRNInstanceManager.emitDeviceEventMessage(mMRNInstance, kContainerViewDidDisappearMessageName, getEmitParams());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        KNBBridgeStrategy.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }

    /**
     * The manager receives the base view's back-button handler on each resume, and the appear
     * event is sent after the observer call.
     */
    public void onResume() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(mActivity, mrnBaseView.getDefaultHardwareBackBtnHandler());
        }
        if (mLifecycleObserver != null) {
            mLifecycleObserver.onResume();
        }

        MRNInstanceManager.emitDeviceEventMessage(mMRNInstance, kContainerViewDidAppearMessageName, getEmitParams());
    }

    public void onStop() {
        if (mLifecycleObserver != null) {
            mLifecycleObserver.onStop();
        }
    }

    /**
     * Registers the packages with the instance's manager and makes their view managers available
     * to the UIManagerModule: at once when a ReactContext exists, otherwise from a listener's
     * onSuccess once the instance reports success. A null list returns silently; a missing
     * instance or manager is logged through Babel.logRT.
     */
    public void registerAdditionalPackages(final List<ReactPackage> additionalPackages) {
        if (additionalPackages == null) {
            return;
        }
        if (mMRNInstance == null || mMRNInstance.getReactInstanceManager() == null) {
            Babel.logRT("mrn_get_packages", "mMRNInstance.reactInstanceManager is null");
            return;
        }
        if (mMRNInstance != null && mMRNInstance.getReactInstanceManager() != null) {
            mMRNInstance.getReactInstanceManager().registerAdditionalPackages(additionalPackages);
            try {

                if (mMRNInstance.getReactInstanceManager().getCurrentReactContext() != null) {
                    addViewManagerPackageToInstance(additionalPackages);
                } else {
                    mMRNInstance.addInstanceEventListenerFirst(new MRNInstanceEventListener() {
                        @Override
                        public void onError(MRNInstance instance, MRNException e) {
                        }

                        @Override
                        public void onSuccess(MRNInstance instance) {
                            if (instance != null && instance.getReactInstanceManager() != null) {
                                addViewManagerPackageToInstance(additionalPackages);
                            }
                        }
                    });

                }
            } catch (Throwable th) {
                MRNLogan.babel("mrn_get_packages", th);
            }
        }
    }

    /**
     * Unlike getMRNURL(null), a null uri keeps the current URL untouched.
     */
    public void setMRNURL(Uri uri) {
        if (uri == null) {
            return;
        }
        mURL = new MRNURL(uri);
    }

    /**
     * 启动应用
     */
    public void startApplication() {
        // Uses the instance and manager obtained in onCreate. The bundle is run, usage time and
        // module name are recorded on the instance, then the component mounts in the root view
        // with the launch options and the unmount flag is cleared.
        if (mMRNInstance == null) {
            return;
        }
        mMRNInstance.runJsBundle(getBundleName());
        mMRNInstance.lastestUsedTime = System.currentTimeMillis();
        mMRNInstance.currentModuleName = getComponentName();

        // Render time is measured from here rather than from page creation; the frame callback
        // below reports it.
        final long renderStart = System.currentTimeMillis();
        Log.d(TAG, "startReactApplication begin:" + mReactInstanceManager + " bundleName:" + getBundleName() + " and component:" + getComponentName() + " options:");
        mReactRootView.startReactApplication(mReactInstanceManager, getBundleName(), getComponentName(), mrnBaseView.getLaunchOptions());
        Log.d(TAG, "startReactApplication end:" + mReactInstanceManager);
        mHasUnmountReactApplication = false;

        //主屏显示
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // Waits for two frames at least 16,000,000 ns apart. For example, frames at 100 ms
                // and 116.7 ms give a gap of 16.7 ms, so render and load times are sent and the
                // callback is not posted again. A gap under 16 ms, or the first frame while
                // mLastFrameTime is 0, stores the time and posts the callback for the next frame.
                if (mLastFrameTime != 0 && frameTimeNanos - mLastFrameTime >= 16000000) {
                    long duration = System.currentTimeMillis() - renderStart;

                    MRNDashboard.newInstance().sendRenderTime(getComponentName(), duration);
                    MetricsUtil.addRenderTimeEvent(getComponentName(), duration);
                    if (startPageLoadTime > 0) {
                        long totalDuration = System.currentTimeMillis() - startPageLoadTime;
                        // When the app went to background before the first render, the load time
                        // goes to the dashboard only, as a background load time, and not to
                        // MetricsUtil.
                        if (hasEnterBackground) {
                            MRNDashboard.newInstance().sendPageBackgroundLoadTime(getBundleName(), getComponentName(), totalDuration);
                        } else {
                            MRNDashboard.newInstance().sendPageLoadTime(getBundleName(), getComponentName(), totalDuration);
                            MetricsUtil.addPageLoadTimeEvent(getBundleName(), getComponentName(), mMRNInstance, totalDuration);
                        }
                    }
                    Choreographer.getInstance().removeFrameCallback(this);
                } else {
                    mLastFrameTime = frameTimeNanos;
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
    }

    /**
     * 启动react应用
     */
    protected void startReactApplication() {
        // Mounts nothing itself: it queues mJSBundleLoadedCallback until MRNBundleManager's base
        // initialisation has completed, and onDestroy removes it if it is still pending.
        Log.d(TAG, "delegate:startReactApplication");
        MRNBundleManager.sharedInstance().executeWhenBaseInitialized(mJSBundleLoadedCallback);
        return;
    }

    /**
     * Posts the guarded unmount action on the main handler after delay milliseconds;
     * mJSBundleLoadedCallback removes a post that is still pending.
     */
    protected void unmountReactApplication(long delay) {
        mHandler.postDelayed(mUnmountReactApplicationAction, delay);
    }

    /**
     * Added in onCreate and cleared in onDestroy. On success it takes the manager from the
     * instance, creates the lifecycle observer for the current context and component, and starts
     * the page through the UI thread; errors are ignored here.
     */
    private MRNInstanceEventListener mInstanceEventListener = new MRNInstanceEventListener() {
        @Override
        public void onError(MRNInstance instance, MRNException exception) {
        }

        @Override
        public void onSuccess(MRNInstance instance) {
            if (instance == null || instance.getReactInstanceManager() == null) {
                return;
            }
            mReactInstanceManager = instance.getReactInstanceManager();
            ReactContext currentContext = instance.getReactInstanceManager().getCurrentReactContext();
            final String componentName = getComponentName();
            mLifecycleObserver = new MRNLifecycleObserver(currentContext, componentName);
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startReactApplication();
                }
            });
        }
    };

    /**
     * Cancels any pending unmount first, so a queued unmount cannot take down the page this
     * callback is about to keep. It then runs the bundle logic with the URL's force flag only
     * while nothing is mounted; Throwables are logged, not rethrown.
     */
    private Runnable mJSBundleLoadedCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "mJSBundleLoadedCallback:");
                mHandler.removeCallbacks(mUnmountReactApplicationAction);
                if (mHasUnmountReactApplication) {
                    runBundleIfNeed(isForce());
                }
            } catch (Throwable th) {
                Log.e(TAG, th.getMessage(), th);
            }
        }
    };


    /**
     * Registered in the constructor. A background switch always marks hasEnterBackground, even
     * before an instance exists; events reach JS only when an instance and its manager are
     * present.
     */
    AppStateSwitchUtil.OnAppStateSwitchListener onAppStateSwitchListener = new AppStateSwitchUtil.OnAppStateSwitchListener() {
        @Override
        public void onBackground() {
            hasEnterBackground = true;
            if (mMRNInstance == null || mMRNInstance.getReactInstanceManager() == null) {
                return;
            }
            MRNInstanceManager.emitDeviceEventMessage(mMRNInstance, kAppEnterBackground, getEmitParams());
        }

        @Override
        public void onForeground() {
            if (mMRNInstance == null || mMRNInstance.getReactInstanceManager() == null) {
                return;
            }
            MRNInstanceManager.emitDeviceEventMessage(mMRNInstance, kAppEnterForeground, getEmitParams());
        }
    };

    /**
     * Result of installing a bundle from assets: success starts the page and failure shows the
     * error view, each through UIThreadUtil.runOnUiThread.
     */
    private MRNBundleManager.InstallAssetsBundleCallback installAssetsBundleCallback = new MRNBundleManager.InstallAssetsBundleCallback() {
        @Override
        public void onFail() {
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorView(mrnBaseView);
                }
            });
        }

        @Override
        public void onSuccess() {
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startApplication();
                }
            });
        }
    };


    /**
     * Passed to update requests the page must wait for. Download success only reports metrics, and
     * the page starts from unZipSuccess; a download failure shows the error view, and so does an
     * unzip failure unless isDebug is true.
     */
    public MRNDownloadListener blockListener = new MRNDownloadListener() {

        // Start times per "name_version" key; for example, bundle foo at 1.2 gives "foo_1.2". An
        // entry is removed once its success is measured, and a later start for the same key
        // overwrites it.
        private HashMap<String, Long> loadTimeMap = new HashMap<>();

        @Override
        public void onDownloadFail(final String s, final String bundleVersion, String privateVersion, MRNUrlModel privateModel) {
            MRNDashboard.newInstance().appendBundleName(s)
                    .appendVersion(bundleVersion)
                    .sendBundleDownload(false);

            MetricsUtil.addBundleDownloadEvent(s, bundleVersion, false);

            // Both the error view and the MRNLogan entry are skipped when the base view has no
            // error view.
            if (mrnBaseView != null && mrnBaseView.getErrorView() != null) {
                showErrorView(mrnBaseView);
                try {
                    String str = "mrnloganstart:downloadFail:";
                    System.out.println(str);
                    str = MRNJSCallExceptionHandler.getLoganNormalInfo(mMRNInstance, str, "");
                    MRNLogan.i(TAG, str);
                } catch (Throwable th) {
                    System.out.println(th);
                }
            }
        }

        @Override
        public void onDownloadSuccess(final String s, final String bundleVersion, final File file, String privateVersion, MRNUrlModel privateModel) {
            MRNDashboard.newInstance().appendBundleName(s)
                    .appendVersion(bundleVersion)
                    .sendBundleDownload(true);

            MetricsUtil.addBundleDownloadEvent(s, bundleVersion, true);

            // A duration is reported only when a start for the same name and version was recorded;
            // for example, a start at 2,000 ms and success at 2,800 ms report 800 ms.
            String key = String.format("%s_%s", s, bundleVersion);
            if (loadTimeMap.containsKey(key)) {
                long startTime = loadTimeMap.get(key);
                if (startTime > 0) {
                    long duration = System.currentTimeMillis() - startTime;
                    MRNDashboard.newInstance().sendBundleDownLoadTime(s, bundleVersion, duration);

                    MetricsUtil.addBundleDownLoadTimeEvent(s, bundleVersion, duration);

                    loadTimeMap.remove(key);
                }
            }
        }

        @Override
        public void onStartDownload(String s, String bundleVersion, String privateVersion) {
            // 记录下载开始时间，用于统计下载耗时
            String key = String.format("%s_%s", s, bundleVersion);
            loadTimeMap.put(key, System.currentTimeMillis());
        }

        @Override
        public void unZipFail(String bundleName, String bundleVersion, String errorDes) {

            // When isDebug is true, the page starts anyway with whatever bundle state exists;
            // otherwise the error view is shown, but only when one is set.
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //解压失败的兜底方案，非debug下解压没成功，不启动component，显示errorview
                    if (isDebug()) {
                        startApplication();
                    } else {
                        if (mrnBaseView != null && mrnBaseView.getErrorView() != null) {
                            showErrorView(mrnBaseView);
                            try {
                                String str = "mrnloganstart:unZipFail:";
                                System.out.println(str);
                                str = MRNJSCallExceptionHandler.getLoganNormalInfo(mMRNInstance, str, "");
                                MRNLogan.i(TAG, str);
                            } catch (Throwable th) {
                                System.out.println(th);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void unZipSuccess(final String bundleName, final String bundleVersion, final File unzipDir) {
            UIThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The unzipped bundle is installed from unzipDir/name_version only when the
                    // bundle manager does not yet know that name and version; for example, foo at
                    // 1.2 is read from the folder foo_1.2.
                    if (MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion) == null) {
                        File file = new File(unzipDir, bundleName + "_" + bundleVersion);
                        MRNBundleManager.sharedInstance().installBundleFromFile(file);
                    }
                    // Runs the decision unforced: with isForce() it would request the update
                    // again, while now the local checks can find the bundle just installed.
                    runBundleIfNeed(false);
                }
            });
        }
    };

}
