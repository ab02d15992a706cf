/*
 * Hosts a mini app inside an AppCompatActivity by showing a full-screen FrameLayout with a
 * progress view and then loading the app into an MCCommonFragment. On create it either launches a
 * debug bundle built straight from the intent, or starts a BusinessLauncher that resolves the
 * intent's URI asynchronously and reports back through launchCallback. The success path switches
 * to the UI thread, turns the resolved MCBundle into a config Bundle and adds the fragment under a
 * child container with id android.R.id.primary. Permission results, activity results, new intents,
 * key-up and back presses are forwarded to that fragment. The save-state hooks drop oversized
 * fragment arguments and view-hierarchy state, and the restore hooks put the arguments back.
 * reload and onNewIntent remove the current fragment and launch again, sharing engineFragment,
 * launcher, currentRunningMiniAppId and the progress and error views across these paths.
 */
package com.meituan.doraemon.sdk.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;
import com.meituan.android.mrn.monitor.MRNFsTimeLoggerImpl;
import com.meituan.android.mrn.utils.FsRenderTimeBean;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.container.bean.MCBundleInfo;
import com.meituan.doraemon.sdk.container.mrn.MCCommonFragment;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.launcher.BusinessLauncher;
import com.meituan.doraemon.sdk.launcher.MCBundle;
import com.meituan.doraemon.sdk.monitor.MCPageLoadMetricMonitor;
import com.meituan.doraemon.sdk.process.MCMiniAppBaseUI;
import com.meituan.doraemon.sdk.process.ipc.BundleUtil;
import com.meituan.doraemon.sdk.utils.CommonUtils;
import com.meituan.doraemon.sdk.utils.MCStatusBarHelper;
import com.meituan.doraemonpluginframework.sdk.ContainerPluginManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MCContainerDelegate implements IMimiAppPage {

    private static final String TAG = "MCContainerDelegate";
    /**
     * Root FrameLayout set as the activity's content; the engine container, progress view and
     * error view are all its children.
     */
    protected ViewGroup contentView;
    protected View progressView;
    /**
     * Created lazily by the first showErrorView call, so it stays null on pages that never fail.
     */
    protected View errorView;
    private MCPageLoadMetricMonitor mcPageLoadMetricMonitor;

    /**
     * Set from the bundle config when an engine page is launched; onNewIntent and checkReload
     * compare against it, and it is null until the first launch.
     */
    protected String currentRunningMiniAppId;
    /**
     * Launcher for the current load; a new launch cancels the previous one, and onDestroy cancels
     * it as well.
     */
    protected BusinessLauncher launcher;

    private boolean isResumed;
    private boolean isCreated;

    /**
     * Holds fragment arguments taken out before state saving because they were too large;
     * onPreRestoreInstanceState puts them back and clears this field.
     */
    private Bundle savedFragmentArgBundle;
    private MCCommonFragment engineFragment;

    private AppCompatActivity activity;

    private ContainerPluginManager containerPluginManager;

    static {
        PaladinResources.register("e31cff7a2d5bf2c132ddb4d7308ed7b5");
    }

    public void setContainerPluginManager(ContainerPluginManager containerPluginManager) {
        this.containerPluginManager = containerPluginManager;
    }

    public MCContainerDelegate(@NonNull AppCompatActivity activity) {
        this.activity = activity;
    }


    /**
     * Receives the asynchronous launch result; UI work is posted to the UI thread and is skipped
     * when the delegate can no longer be reached.
     */
    private BusinessLauncher.ILaunchCallback launchCallback = new BusinessLauncher.ILaunchCallback() {

        // Each UI runnable reads the delegate through this reference and does nothing once it
        // returns null.
        WeakReference<MCContainerDelegate> delegateReference = new WeakReference<>(MCContainerDelegate.this);

        @Override
        public void onLaunchSuccess(final MCBundle bundle) {
            MCLog.logan(TAG, "onLaunchSuccess:" + (bundle == null ? "" : bundle.toString()));
            if (bundle != null && bundle.bundleConfig != null) {
                MCThreadUtil.executeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A config without bundleInfo cannot describe which component to load, so
                        // the error view is shown instead of starting the engine.
                        if (delegateReference.get() != null && bundle.bundleConfig.bundleInfo == null) {
                            delegateReference.get().showErrorView("不好意思，出错了...");
                        } else if (delegateReference.get() != null) {
                            delegateReference.get().launchEngineByBundle(bundle);
                        }
                    }
                });
                // This check runs apart from the UI branch above. With an empty miniAppId but
                // complete bundleInfo, the engine is still launched and this report is logged as
                // well.
                if (TextUtils.isEmpty(bundle.bundleConfig.miniAppId)
                    || bundle.bundleConfig.bundleInfo == null
                    || TextUtils.isEmpty(bundle.bundleConfig.bundleInfo.biz)
                    || TextUtils.isEmpty(bundle.bundleConfig.bundleInfo.entry)
                    || TextUtils.isEmpty(bundle.bundleConfig.bundleInfo.component)) {
                    MCLog.report("小程序启动", "缺少必要的小程序配置信息", "缺少id、biz、entry或component字段，请自查工程代码中的 mrn.config.js");
                }

            } else {
                MCLog.report("小程序启动", "没有小程序相关的配置信息", "请自查工程代码中的 mrn.config.js");
            }
        }

        @Override
        public void onLaunchFail(int errorCode, String message) {
            // The error code and message are appended to the report text with no separator between
            // them.
            MCLog.report("小程序启动", "没有加载到小程序包",
                "1.检测网络或环境" +
                    "\n2.通过本地包管理或远程包管理查看包是否发布或拉取" +
                    "\nerrorCode:" + errorCode + message);
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delegateReference.get() != null) {
                        delegateReference.get().showErrorView("不好意思，出错了...");
                    }
                }
            });
        }
    };

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {

        // Makes sure the engine launcher is initialised before any fragment is built.
        if (!MRNLauncher.isCreateInit()) {
            MTReactLauncher.initMRNLauncher(activity);
            MCLog.codeLog(TAG, "not init mrn");
        }

        mcPageLoadMetricMonitor = new MCPageLoadMetricMonitor();
        mcPageLoadMetricMonitor.markMCPageCreate();

        // The fragment exists before createProgressView is called, so the progress view comes from
        // the fragment rather than from the default layout.
        engineFragment = new MCCommonFragment();
        engineFragment.setContainerPluginManager(containerPluginManager);

        contentView = new FrameLayout(getContext());
        getActivity().setContentView(contentView, new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));

        // The progress view is added before any launch, so it covers the screen until the engine
        // page or the error view replaces it.
        progressView = createProgressView(getContext());
        contentView.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Starts loading only after the content view exists, because both launch paths add
        // children to contentView.
        loadBundleWhenAttached();
        MCContainerManager.shareInstance().pageEnter(this);

        if (savedInstanceState != null) {
            MCLog.codeLog(TAG, "==页面销毁重建了==");
        }

        // Translucency is read from the launching URI's query parameters; see isTranslucent.
        if (isTranslucent()) {
            MCStatusBarHelper.translucentStatusBar(getActivity(), true);
        }

        // Set last; reload and onDestroy both check this flag, so pageExit only runs if pageEnter
        // ran first.
        isCreated = true;
    }

    @Override
    public void onPreStart() {
        // With no saved state yet, this only restores arguments stashed by onPreSaveInstanceState.
        onPreRestoreInstanceState(null);
    }

    private void loadBundleWhenAttached() {

        // A debug bundle found in the intent skips the loading view and the network launch and
        // goes straight to the engine.
        if (MCDebug.isDebug() && MCDebug.checkLoadDebugBundle(getActivity().getIntent())) {
            launchEngineByBundle(MCDebug.createDebugBundle(getActivity().getIntent()));
        } else {
            showLoadingView();
            launchMimiApp();
        }
    }

    @Override
    @CallSuper
    public void onResume() {
        // Restores arguments removed during state saving once the fragment's state is no longer
        // saved.
        onPreRestoreInstanceState(null);
        isResumed = true;
    }

    @Override
    @CallSuper
    public void onPause() {
        isResumed = false;
    }

    @Override
    @CallSuper
    public void onDestroy() {
        FsRenderTimeBean fsRenderTimeBean = null;
        // Follows a chain of possibly-null objects to reach the first-screen render timing. If any
        // link is missing, the bean stays null and the report is still sent.
        if (engineFragment != null) {
            MRNSceneCompatDelegate mrnDelegate = engineFragment.getMRNDelegate();
            if (mrnDelegate != null) {
                MRNFsTimeLoggerImpl secondRateLogger = mrnDelegate.secondOpenRateLogger;
                if (secondRateLogger != null) {
                    FsRenderTimeMonitor timeMonitor = secondRateLogger.getFsRenderTimeMonitor();
                    if (timeMonitor != null) {
                        fsRenderTimeBean = timeMonitor.mFsRenderTimeBean;
                    }
                }
            }
        }
        mcPageLoadMetricMonitor.report(fsRenderTimeBean);

        // Cancels an unfinished launch so that its callback is not left running for a destroyed
        // page.
        if (launcher != null) {
            launcher.cancel();
        }

        // Pairs pageExit with the pageEnter from onCreate and clears the flag, so a second destroy
        // call does not exit the page again.
        if (isCreated) {
            MCContainerManager.shareInstance().pageExit(this);
            isCreated = false;
        }

        MCDebug.disableRealMetric(currentRunningMiniAppId);
        MCLog.logan(TAG, "Activity onDestroy");
    }

    @Override
    @CallSuper
    public void close() {
        // Avoids finishing an activity that is already finishing.
        if (!getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    @CallSuper
    public void reload(Bundle bundle) {
        MCLog.logan(TAG, "reload:" + bundle);
        // A reload is only carried out when checkReload accepts the bundle and the page is created
        // and not finishing. Otherwise the request is only logged.
        if (checkReload(bundle) && isCreated && !getActivity().isFinishing()) {
            closeEnginePageIfNeed();
            showLoadingView();
            launchMimiApp();
        } else {
            MCLog.logan(TAG, "Activity now is closed !!!");
        }
    }

    @Override
    @CallSuper
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getEngineFragment() != null) {
            getEngineFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @CallSuper
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        MCLog.logan(TAG, "onActivityResult: " + requestCode + " intent:" + data);
        if (getEngineFragment() != null) {
            getEngineFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPreSaveInstanceState(Bundle outBundle) {
        // If the fragment arguments are larger than BundleUtil.LIMIT_SIZE, they are moved out
        // before the activity writes its saved state.
        if (getEngineFragment() != null) {
            Bundle fragBundle = getEngineFragment().getArguments();
            int size = BundleUtil.getBundleSize(fragBundle);
            // The arguments can only be replaced while the fragment's state is not saved. For
            // example, arguments larger than LIMIT_SIZE are stashed and set to null, and smaller
            // ones are left in place.
            if (!getEngineFragment().isStateSaved() && size > BundleUtil.LIMIT_SIZE) {
                savedFragmentArgBundle = fragBundle;
                getEngineFragment().setArguments(null);
                MCLog.codeLog(TAG, "TransactionTooLarge Arguments, size = " + size + " miniAppId:" + currentRunningMiniAppId);
            }
        }
    }

    @Override
    public void onAfterSaveInstanceState(Bundle outBundle) {
        // Only on API 24 and later, the saved view hierarchy is removed when its parcel size is
        // larger than LIMIT_SIZE, so the view state is lost for that save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Parcelable state = outBundle.getParcelable("android:viewHierarchyState");
            int size = BundleUtil.getParcelableSize(state);
            if (size > BundleUtil.LIMIT_SIZE) {
                outBundle.remove("android:viewHierarchyState");
                MCLog.codeLog(TAG, "TransactionTooLarge viewHierarchy, size = " + size + " miniAppId:" + currentRunningMiniAppId);
            }
        }
    }

    @Override
    public void onPreRestoreInstanceState(Bundle savedInstanceState) {
        // Gives the stashed arguments back only when the fragment can accept them again, then
        // clears the stash so this happens once.
        if (savedFragmentArgBundle != null && getEngineFragment() != null && !getEngineFragment().isStateSaved()) {
            getEngineFragment().setArguments(savedFragmentArgBundle);
            savedFragmentArgBundle = null;
        }
    }

    @Override
    @CallSuper
    public final boolean onNewIntent(Intent intent) {
        MCLog.logan(TAG, "onNewIntent current: " + currentRunningMiniAppId);
        if (intent == null) {
            return false;
        } else if (intent.getData() != null) {
            // The query key here is lowercase "miniappid", which differs from the "miniAppid" key
            // that checkReload reads.
            final String miniAppId = intent.getData().getQueryParameter("miniappid");
            // Switches apps only for a non-empty id that differs from the current one. If the
            // current app is "a" and the new intent carries "b", it reloads; if it carries "a" or
            // no id, the intent goes to the fragment.
            if (!TextUtils.equals(miniAppId, currentRunningMiniAppId) && !TextUtils.isEmpty(miniAppId)) {
                // The new intent is stored first because launchMimiApp reads its URI from the
                // activity's intent.
                getActivity().setIntent(intent);
                Bundle bundle = new Bundle();
                // The "force" flag makes checkReload accept the reload even though the bundle
                // carries no matching id.
                bundle.putBoolean("force", true);
                reload(bundle);
                return true;
            }
        }

        // Also works as a null check: if there is no fragment, the intent is not handled and false
        // is returned.
        if (getEngineFragment() instanceof MCCommonFragment) {
            return ((MCCommonFragment)getEngineFragment()).onNewIntent(intent);
        }

        return false;
    }

    @Override
    @CallSuper
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getEngineFragment() instanceof MCCommonFragment) {
            return ((MCCommonFragment)getEngineFragment()).onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    @CallSuper
    public final boolean onBackPressed() {
        MCLog.logan(TAG, "onBackPressed: currentId:" + currentRunningMiniAppId);
        if (getEngineFragment() instanceof MCCommonFragment) {
            return ((MCCommonFragment)getEngineFragment()).onBackPressed();
        }

        return false;
    }

    @Override
    public Intent preHandleStartActivityIntent(Intent intent) {
        // Rewrites outgoing intents only in debug builds and only when they have both an explicit
        // component and a data URI.
        if (MCDebug.isDebug() && intent != null && intent.getComponent() != null && intent.getData() != null) {
            Uri uri = intent.getData();
            // The rewrite applies when mrn_debug is true or mrn_biz equals "mc"; the entry name
            // becomes the mini app id, with "mrn-debug" used when it is missing.
            if (uri.getBooleanQueryParameter("mrn_debug", false) || "mc".equals(uri.getQueryParameter("mrn_biz"))) {
                String debugId = uri.getQueryParameter("mrn_entry");
                if (debugId == null) {
                    debugId = "mrn-debug";
                }

                try {
                    // A target activity that is not an MCMiniAppBaseUI subclass is redirected to
                    // MCTransferUI. If the class cannot be loaded, the exception is swallowed and
                    // the component stays as it is.
                    if (intent.getComponent() == null || !MCMiniAppBaseUI.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()))) {
                        intent.setClassName(getActivity().getPackageName(), "com.meituan.doraemon.sdk.process.MCTransferUI");
                    }
                } catch (ClassNotFoundException e) {

                }

                // The id is appended even when the intent is not redirected, so the receiving page
                // can read "miniappid" from the URI.
                intent.setData(uri.buildUpon().appendQueryParameter("miniappid", debugId).build());
            }
        }

        return intent;
    }

    @SuppressLint("InflateParams")
    protected View createProgressView(Context context) {
        // Uses the fragment's own view when one exists and otherwise falls back to the SDK's
        // default layout.
        if (engineFragment != null) {
            return engineFragment.createProgressView(context);
        } else {
            return LayoutInflater.from(context).inflate(PaladinResources.resolveLayoutId(R.layout.mc_sdk_common_loading_layout), null, false);
        }
    }

    @SuppressLint("InflateParams")
    protected View createErrorView(Context context) {
        if (engineFragment != null) {
            return engineFragment.createErrorView(context);
        } else {
            return LayoutInflater.from(context).inflate(PaladinResources.resolveLayoutId(R.layout.mc_sdk_common_error_layout), null, false);
        }
    }

    protected void showLoadingView() {

        // Shows the progress view and hides the error view, so a reload after a failure returns to
        // the loading state.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (containerPluginManager != null) {
            containerPluginManager.onLoadingViewShow2();
        }
    }

    protected void showErrorView(String errorMsg) {
        // The error view is created and added only once and reused afterwards; only its message
        // text changes between calls.
        if (errorView == null) {
            errorView = createErrorView(getContext());
            contentView.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (errorView != null) {
            TextView errorInfo = errorView.findViewById(R.id.error_info);
            if (errorInfo != null) {
                errorInfo.setText(errorMsg);
            }

            errorView.setVisibility(View.VISIBLE);
        }

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private Context getContext() {
        return activity;
    }

    private AppCompatActivity getActivity() {
        return activity;
    }

    private void launchMimiApp() {
        mcPageLoadMetricMonitor.markMCPageUriCheckIntent();
        Intent intent = getActivity().getIntent();

        // With no intent data there is nothing to launch, so this returns and leaves the loading
        // view visible.
        if (intent == null || intent.getData() == null) {
            return;
        }

        // Cancels the previous launch so that an earlier result cannot load over the newer
        // request.
        if (launcher != null) {
            launcher.cancel();
        }

        MCLog.logan(TAG, "launchMimiApp launcher");

        launcher = new BusinessLauncher();
        launcher.setMcPageLoadMetricMonitor(mcPageLoadMetricMonitor);
        launcher.launch(getContext(), intent.getData(), launchCallback);
    }

    private void launchEngineByBundle(@NonNull MCBundle mcBundle) {
        // A result that arrives after the activity is finishing or destroyed is ignored, so no
        // fragment transaction runs on a dead activity.
        if (getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        currentRunningMiniAppId = mcBundle.bundleConfig.miniAppId;
        loadMRNPage(mcBundle);
        reportStartLoadTime();
        MCLog.logan(TAG, "launchEngineByBundle:" + mcBundle.toString());
    }

    private void loadMRNPage(@NonNull MCBundle mcBundle) {

        // Removes any existing engine fragment first. After onCreate this removes the fragment
        // that was never added, and a fresh one is created below.
        closeEnginePageIfNeed();

        MCBundle.BundleConfig bundleConfig = mcBundle.bundleConfig;
        MCBundle.BundleInfo bundleInfo = mcBundle.bundleConfig.bundleInfo;
        MCBundleInfo mcBundleInfo = new MCBundleInfo.Builder()
                .setBiz(bundleInfo.biz)
                .setEntry(bundleInfo.entry)
                .setComponent(bundleInfo.component)
                .setMiniAppId(bundleConfig.miniAppId)
                .setMiniAppName(bundleConfig.name)
                .setThirdParty(false)
                .setMiniAppVersion(bundleConfig.version)
                .build();

        Intent intent;
        Map<String , String> extraBussinessParams = null;
        Bundle extraBussinessBundle = null;
        // Intent extras and the URI query parameters are passed to the fragment as business
        // parameters.
        if (getActivity() != null && (intent = getActivity().getIntent()) != null) {
            extraBussinessBundle = intent.getExtras();
            //解析跳转的url中的参数信息，并将其中的参数传递到参数传递到engineFragment
            extraBussinessParams = CommonUtils.getIntentUriParameters(intent.getData());
        }

        Bundle configBundle = MCCommonFragment.buildConfigBundle(mcBundleInfo, extraBussinessParams, extraBussinessBundle);

        // Always true after closeEnginePageIfNeed, so each launch gets a new fragment set up with
        // the current views, monitor and plugin manager.
        if (engineFragment == null) {
            engineFragment = new MCCommonFragment();
        }
        engineFragment.setErrorView(errorView)
            .setProgressView(progressView)
            .setMCPageLoadMetricMonitor(mcPageLoadMetricMonitor)
            .setContainerPluginManager(containerPluginManager)
            .setArguments(configBundle);

        // The container is inserted at index 0 so that it sits beneath the progress and error
        // views in the FrameLayout's drawing order, and it is created only once.
        if (contentView.findViewById(android.R.id.primary) == null) {
            FrameLayout child = new FrameLayout(getContext());
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));
            child.setId(android.R.id.primary);
            contentView.addView(child, 0);
        }
        // commitAllowingStateLoss lets the add go through even when it happens after state has
        // been saved.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.primary, engineFragment, "mcfragment");
        ft.commitAllowingStateLoss();

        MCDebug.addBundleInfo(mcBundle);
        mcPageLoadMetricMonitor.markLoadMRNStart(mcBundle.bundleConfig.miniAppId, mcBundle.bundleConfig.version);
    }

    private void closeEnginePageIfNeed() {
        if (getEngineFragment() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(getEngineFragment()).commitAllowingStateLoss();
            // Runs the removal right away so the old fragment is gone before the new one is added
            // under the same container and tag.
            fragmentManager.executePendingTransactions();
            engineFragment = null;
        }
    }

    private void reportStartLoadTime() {
        // Milliseconds since the page start time stored in MCEnviroment, keyed by the activity's
        // toString and cast to int.
        int loadMRNPageTime = (int) (SystemClock.elapsedRealtime() - MCEnviroment.getStartPageTime(getActivity().toString()));
        int processState = MCEnviroment.getProcessState(getActivity().toString());
        MCLog.e(TAG, "loadMRNPageTime=" + loadMRNPageTime + ";processState=" + processState);
        // Sends the load time tagged with the first-launch flag (true when MCEnviroment.count is
        // 0), the process state and whether multi-process mode is on.
        MCMetricsData.obtain().addValue("MC_MINI_APP_PAGE_START_LOAD_TIME", loadMRNPageTime).setMiniAppKey(currentRunningMiniAppId)
                .addTag("MCPageIsAlone", true)
                .addTag("MC_MINI_APP_LAUNCH_FIRST", String.valueOf(MCEnviroment.count == 0))
                .addTag("MC_MINI_APP_LAUNCH_PROCESS_STATE", String.valueOf(processState))
                .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                .send();
    }

    /**
     * Builds a path-only "mrn" URI with biz, entry and component, and copies the current intent's
     * query parameters into it.
     */
    private Uri buildMrnUri(String scheme, String host, MCBundle.BundleInfo bundleInfo, Bundle outBundle) {
        final Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("mrn_biz", bundleInfo.biz);
        builder.appendQueryParameter("mrn_entry", bundleInfo.entry);
        builder.appendQueryParameter("mrn_component", bundleInfo.component);
        builder.path("mrn");

        if (scheme != null) builder.scheme(scheme);
        if (host != null) builder.authority(host);

        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            if (uri != null && uri.getQueryParameterNames() != null) {
                for (String key : uri.getQueryParameterNames()) {
                    String value = uri.getQueryParameter(key);
                    // Values longer than 2048 characters go into outBundle instead of the URI. For
                    // example, a 3000-character value is stored under its key in outBundle, and a
                    // 10-character value becomes a query parameter.
                    if (value != null && value.length() > 2048) {
                        outBundle.putString(key, value);
                    } else {
                        builder.appendQueryParameter(key, value);
                    }
                }
            }
        }

        return builder.build();
    }

    private Fragment getEngineFragment() {
        return engineFragment;
    }

    private boolean checkReload(Bundle bundle) {
        // A null bundle never triggers a reload.
        if (bundle == null) {
            return false;
        }

        boolean isForce = bundle.getBoolean("force", false);
        String miniAppId = bundle.getString("miniAppid", "");
        // Accepts the reload when "force" is true or "miniAppid" equals the running id. With no id
        // and no force, "" never equals the current id, so the result is false.
        return miniAppId.equals(currentRunningMiniAppId) | isForce;
    }

    @Override
    public Fragment getFragment() {
        return engineFragment;
    }

    /**
     * True when either mc_translucent or mrn_translucent is true in the launching URI; false when
     * there is no intent or no data.
     */
    public boolean isTranslucent() {
        if (getActivity() != null && getActivity().getIntent() != null) {
            Uri data = getActivity().getIntent().getData();
            if (data != null) {
                return data.getBooleanQueryParameter("mc_translucent", false)
                    || data.getBooleanQueryParameter("mrn_translucent", false);
            }
        }
        return false;
    }
}
