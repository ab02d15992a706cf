/*
 * Hosts a mini-app page inside an MRN fragment. Static factories pack bundle info, query
 * parameters and extra values into the fragment arguments, and a lazily built mini-app environment
 * reads them back. Lifecycle overrides do several jobs: they hide placeholder views supplied by
 * the host activity, register the environment per activity, and report page load time, page views,
 * JS errors and process memory as metrics. They also forward container events to an optional
 * plugin manager. Activity start and stop, hidden state, the user-visible hint and window
 * attachment are folded into one visibility flag, and each change is sent to JS and toggles the
 * debug panel.
 */
package com.meituan.doraemon.sdk.container.mrn;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.devsupport.DevSupportManagerImpl;
import com.facebook.react.devsupport.RedBoxHandler;
import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.components.MRNDebugKit;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.debug.MRNDebugPanelPackage;
import com.meituan.android.mrn.engine.JSCallExceptionHandler;
import com.meituan.android.mrn.engine.MRNException;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.module.MRNExceptionsManagerModule;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.MiniAppEviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.permission.MCPermissionManager;
import com.meituan.doraemon.api.preload.MCPreloadManager;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.container.IDefaultBackHandler;
import com.meituan.doraemon.sdk.container.MCMiniAppEnvManager;
import com.meituan.doraemon.sdk.container.bean.MCBundleInfo;
import com.meituan.doraemon.sdk.container.mrn.handler.MCRedBoxHandler;
import com.meituan.doraemon.sdk.container.mrn.listener.OnFragmentVisibilityChangedListener;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.monitor.MCPageLoadMetricMonitor;
import com.meituan.doraemon.sdk.monitor.MRNPageLoadHelper;
import com.meituan.doraemon.sdk.process.MCMiniAppBaseUI;
import com.meituan.doraemon.sdk.process.MCProcessInfo;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.MCProcessPool;
import com.meituan.doraemonpluginframework.sdk.ContainerPluginManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MCCommonFragment extends MRNBaseFragment implements View.OnAttachStateChangeListener,
        OnFragmentVisibilityChangedListener {
    private static final String TAG = "MCCommonFragment";

    /**
     * Cached environment, built on the first getMiniAppEviroment call and never reset afterwards.
     */
    private MiniAppEviroment eviroment;

    /**
     * Created in onActivityCreated for embedded pages, or injected through the setter; it marks
     * first contentful paint in showRootView.
     */
    private MCPageLoadMetricMonitor mcPageLoadMetricMonitor;
    /**
     * Created in onActivityCreated; sends first-meaningful-paint data on every onPause.
     */
    private MRNPageLoadHelper mrnPageLoadHelper;
    /**
     * Placeholder views owned by the host activity. Both are hidden in onActivityCreated, and the
     * progress view is handed over once to createProgressView.
     */
    private View activityProgressView;
    private View activityErrorView;

    /**
     * Optional; every hook that uses it checks for null first.
     */
    private ContainerPluginManager containerPluginManager;

    /**
     * Elapsed-realtime timestamp from onCreate, used as the page start time for the load-time
     * metric on embedded pages.
     */
    private long mFragmentOnCreateTime;

    /**
     * Written only by onStart and onStop through onActivityVisibilityChanged.
     */
    private boolean mParentActivityVisible = false;

    /**
     * Last visibility passed to onFragmentVisibilityChanged; compared against it so the same state
     * is not reported twice in a row.
     */
    private boolean mFragmentVisible = false;

    private OnFragmentVisibilityChangedListener mListener;

    static {
        b.a("9dadb7d889f42c39a0d7155c87ef0f83");
    }

    /**
     * 工厂方法
     */
    public static MCCommonFragment newMCCommonFragment(MCBundleInfo info, Map<String, String> queryParams, Bundle params) {
        // A null info yields a null fragment rather than one with empty arguments, so callers must
        // check the result.
        if (info == null) {
            return null;
        }
        MCCommonFragment fragment = new MCCommonFragment();
        // The keys written here are the ones getMiniAppEviroment reads back later.
        Bundle bundle = buildConfigBundle(info, queryParams, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Trace: biz "x", entry "y", component "z" and queryParams {a:"1", b:<3000 chars>} give
     * mrn_arg with the query mrn_biz=x&mrn_entry=y&mrn_component=z&a=1, while b becomes a plain
     * bundle string. Returns null for null info.
     */
    public static Bundle buildConfigBundle(MCBundleInfo info, Map<String, String> queryParams, Bundle params) {
        if (info == null) {
            return null;
        }
        final Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("mrn_biz", info.getBiz());
        builder.appendQueryParameter("mrn_entry", info.getEntry());
        builder.appendQueryParameter("mrn_component", info.getComponent());
        Bundle bundle = new Bundle();

        if (queryParams != null && !queryParams.isEmpty()) {
            Set<Map.Entry<String, String>> set = queryParams.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String k = entry.getKey();
                String v = entry.getValue();
                // Entries with a null or empty key or value are dropped silently.
                if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                    continue;
                }
                // Long values go into the bundle instead of the URL query
                if (v.length() > 2048) {
                    // A value of exactly 2048 characters stays in the query, while 2049 lands here
                    // under its own key. The fixed puts below run later, so a long value keyed
                    // miniAppid would be replaced.
                    bundle.putString(k, v);
                } else {
                    builder.appendQueryParameter(k, v);
                }
            }
        }

        // The URI carries the three mrn_ keys plus every short query value.
        bundle.putParcelable("mrn_arg", builder.build());
        bundle.putString("miniAppid", info.getMiniAppId());
        bundle.putString("miniAppName", info.getMiniAppName());
        // Always false here, whereas getMiniAppEviroment defaults to true when the key is absent.
        bundle.putBoolean("thirdParty", false);
        bundle.putString("miniAppVersion", info.getMiniAppVersion());
        // Extra params are applied after the fixed keys, so a param named miniAppid, miniAppName,
        // miniAppVersion or thirdParty replaces the value set above.
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Object object = params.get(key);
                if (object instanceof Integer) {
                    bundle.putInt(key, (Integer) object);
                } else if (object instanceof Double) {
                    bundle.putDouble(key, (Double) object);
                } else if (object instanceof Float) {
                    bundle.putDouble(key, ((Float) object).doubleValue());
                } else if (object instanceof Long) {
                    bundle.putDouble(key, ((Long) object).doubleValue());
                } else if (object instanceof String) {
                    bundle.putString(key, (String) object);
                } else if (object instanceof Short) {
                    bundle.putInt(key, ((Short) object).intValue());
                } else if (object instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) object);
                } else {
                    // Any other type, including a null value (instanceof is false for null), is
                    // logged and left out.
                    MCLog.codeLog(TAG, "传输的URL数据，不支持的数据类型：" + object + " miniappid=" + info.getMiniAppId());
                }
            }
        }
        return bundle;
    }

    /**
     * True when the host activity is MCMiniAppBaseUI. The result picks the MCPageIsAlone tag and
     * decides whether this fragment creates its own load monitor and start time.
     */
    private boolean isAlonePage() {
        return getActivity() instanceof MCMiniAppBaseUI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before any view work so the load-time metric includes fragment setup.
        mFragmentOnCreateTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MCLog.logan(TAG, "before onActivityCreated");
        // Runs before super creates the MRN views, so the host placeholders do not stay over the
        // fragment's own progress and error views.
        hideActivityBgViews();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mrnPageLoadHelper = MRNPageLoadHelper.newInstance(isAlonePage());
            if (!isAlonePage()) {
                mcPageLoadMetricMonitor = new MCPageLoadMetricMonitor(false);
                // Keyed by activity.toString(). showRootView reads the same key and removes it
                // after reporting, so load time is sent once per stored start.
                MCEnviroment.putStartPageTime(activity.toString(), mFragmentOnCreateTime);
            }
            try {
                // In release builds an MRNException finishes the activity and returns, which skips
                // environment registration and the red box setup. Debug builds rethrow it.
                super.onActivityCreated(savedInstanceState);
            } catch (MRNException e) {
                if (APIEnviroment.getInstance().isDebug()) {
                    throw e;
                } else {
                    activity.finish();
                    MCLog.babel(TAG, "容器化捕获MRNException " + e);
                    return;
                }
            }
            // Paired with the remove in onDestroyView.
            MCMiniAppEnvManager.instance().put(activity, getMiniAppEviroment());
        }
        // Runs even when there is no activity.
        MCLog.logan(TAG, "onActivityCreated: " + getMiniAppEviroment().toString());
        invokeRedBoxHandler();
    }

    @Override
    public void showRootView() {
        // The plugin is told before super shows the root view.
        if (containerPluginManager != null) {
            containerPluginManager.onRootViewShow2();
        }
        super.showRootView();
        // Re-registered on every show. addJSCallExceptionHandler removes before adding, so
        // repeated shows leave a single registration.
        addJSCallExceptionHandler();
        if (mcPageLoadMetricMonitor != null) {
            mcPageLoadMetricMonitor.markFirstConntentfulPaint();
        }
        if (!(getActivity() == null)) {
            long time = MCEnviroment.getStartPageTime(getActivity().toString());
            int state = MCEnviroment.getProcessState(getActivity().toString());
            // A stored time of zero skips the load-time report. Example: start 1000 ms and now
            // 1850 ms give spTime 850.
            if (time != 0) {
                int spTime = (int) (SystemClock.elapsedRealtime() - time);
                MCMetricsData.obtain()
                        .addValue("MC_PROCESS_PAGE_LOAD_TIME", spTime)
                        .addTag("MCPageIsAlone", isAlonePage())
                        .addTag("MCPreloadType", "" + MCPreloadManager.getPreloadStatus(com.meituan.doraemon.sdk.utils.CommonUtils.convertToBundleName(getMiniAppEviroment().getMiniAppId())))
                        .setMiniAppKey(getMiniAppEviroment().getMiniAppId())
                        .addTag("MC_MINI_APP_LAUNCH_FIRST", String.valueOf(MCEnviroment.count == 0))
                        .addTag("MC_MINI_APP_LAUNCH_PROCESS_STATE", String.valueOf(state))
                        .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                        .send();
                MCEnviroment.removeStartPageTime(getActivity().toString());
            }
            // One page view is sent on every showRootView that has an activity.
            MCMetricsData.obtain()
                    .addTag("MCPageIsAlone", isAlonePage())
                    .addTag("MCPreloadType", "" + MCPreloadManager.getPreloadStatus(com.meituan.doraemon.sdk.utils.CommonUtils.convertToBundleName(getMiniAppEviroment().getMiniAppId())))
                    .addValue("MC_MINI_APP_PAGE_PV", 1)
                    .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                    .send();
        }
        // Incremented even when there is no activity, so the launch-first tag is false from the
        // second show onward.
        MCEnviroment.count++;
        // Sampling runs on a worker through MCThreadUtil, not on the calling thread.
        reportMem();
    }

    @Override
    public void showErrorView() {
        // The plugin is told before super switches to the error view.
        if (containerPluginManager != null) {
            containerPluginManager.onErrorViewShow2();
        }
        super.showErrorView();
    }

    /**
     * Called when the fragment becomes visible; it does nothing outside debug mode.
     */
    private void showDebugPanel() {
        if (MCDebug.isDebug()) {
            String bizName = null;
            String entryName = null;
            if (getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null) {
                bizName = getMRNDelegate().getMRNURL().getBizName();
            }
            if (getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null) {
                entryName = getMRNDelegate().getMRNURL().getEntryName();
            }
            // The debug pages themselves get no debug panel
            if (!(!TextUtils.isEmpty(bizName) && !TextUtils.isEmpty(entryName) && "mc".equals(bizName) &&
                    ("doraemon-debug".equals(entryName) || "58cb781276f44bfaa8d44d716cd61b01".equals(entryName)))) {
                // The performance overlay flag comes from default storage and is false when unset.
                boolean open = MCCacheManager.getDefaultInstance().getStorage("debugPerfEnable", false);
                MCDebug.openPanel(getMRNDelegate(), getMiniAppEviroment().getMiniAppId(), open);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MCDebug.isDebug()) {
            MRNDebugKit.close(getMRNDelegate());
            // The red box handler is checked again on each resume; it is installed only when the
            // slot is empty.
            invokeRedBoxHandler();
        }
        MCLog.logan(TAG, " onResume: " + getMiniAppEviroment().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mrnPageLoadHelper != null) {
            // First-meaningful-paint data is sent on every pause, not only the first.
            mrnPageLoadHelper.loadFmpBeanAndSend(getMRNDelegate(), getMiniAppEviroment().getMiniAppId(), getMiniAppEviroment() == null ? "default" : getMiniAppEviroment().getMiniAppId());
        }
        if (containerPluginManager != null) {
            containerPluginManager.onContainerDisappeared2();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with addJSCallExceptionHandler in showRootView.
        removeJSCallExceptionHandler();

        super.onDestroyView();
        // Removes the environment registered in onActivityCreated.
        MCMiniAppEnvManager.instance().remove(getActivity());
        MCLog.logan(TAG, "Fragment onDestroy");
        if (containerPluginManager != null) {
            // The plugin is released after the base view teardown.
            containerPluginManager.onContainerReleased2();
        }
    }

    @Override
    public List<ReactPackage> getRegistPackages() {

        List<ReactPackage> registPackages = super.getRegistPackages();

        String bizName = null;
        String entryName = null;
        if (getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null) {
            bizName = getMRNDelegate().getMRNURL().getBizName();
        }
        if (getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null) {
            entryName = getMRNDelegate().getMRNURL().getEntryName();
        }

        try {
            if (!TextUtils.isEmpty(bizName) && !TextUtils.isEmpty(entryName) && MCDebug.isDebug()) {
                if (("mrn".equals(bizName) && "mrn-debug".equals(entryName)) ||
                        ("mc".equals(bizName) && "doraemon-debug".equals(entryName)) ||
                        ("mc".equals(bizName) && "58cb781276f44bfaa8d44d716cd61b01".equals(entryName))) {
                    // The base class may return null, so a new list is created to hold the debug
                    // packages.
                    if (registPackages == null) {
                        registPackages = new ArrayList<ReactPackage>();
                    }
                    // Add the debug packages only if they are not registered yet
                    ReactPackage debugPanel = new MRNDebugPanelPackage().getReactPackage().get(0);
                    // Duplicates are matched on the exact runtime class of the first package each
                    // provider returns, so a subclass does not count as already present.
                    Class debugPanelClazz = debugPanel.getClass();
                    ReactPackage debugKit = MCDebug.getDebugReactPackage().get(0);
                    Class debugKitClazz = debugKit.getClass();
                    boolean f = false;
                    boolean f2 = false;
                    Iterator<ReactPackage> iterator = registPackages.iterator();
                    while (iterator.hasNext()) {
                        ReactPackage item = iterator.next();
                        if (item.getClass() == debugPanelClazz) {
                            f = true;
                        }
                        if (item.getClass() == debugKitClazz) {
                            f2 = true;
                        }
                    }
                    if (!f) {
                        // The whole provider list is added, not just the element used for the
                        // class check.
                        registPackages.addAll(new MRNDebugPanelPackage().getReactPackage());
                    }
                    if (!f2) {
                        registPackages.addAll(MCDebug.getDebugReactPackage());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and the list built so far is returned.
            e.printStackTrace();
        }

        return registPackages;
    }

    /**
     * Returns false when there is no delegate, leaving the key or intent to the caller.
     */
    public boolean onNewIntent(Intent intent) {
        if (getMRNDelegate() != null) {
            return getMRNDelegate().onNewIntent(intent);
        }
        return false;
    }

    /**
     * 小程序运行环境信息，包括小配ID、版本号等
     */
    private MiniAppEviroment getMiniAppEviroment() {
        if (eviroment == null) {
            eviroment = new MiniAppEviroment();
            if (getArguments() != null) {
                eviroment.setMiniAppId(getArguments().getString("miniAppid"));
                eviroment.setMiniAppName(getArguments().getString("miniAppName"));
                eviroment.setMiniAppVersion(getArguments().getString("miniAppVersion"));
                // Defaults to true when the key is absent.
                eviroment.setThirdParty(getArguments().getBoolean("thirdParty", true));
                eviroment.setContainerType("doraemon");
            }
        }
        return eviroment;
    }

    /**
     * Takes effect only if set before onActivityCreated hides it and before createProgressView
     * takes ownership of it.
     */
    public MCCommonFragment setProgressView(@NonNull View activityProgressView) {
        this.activityProgressView = activityProgressView;
        return this;
    }

    public MCCommonFragment setErrorView(@NonNull View activityErrorView) {
        this.activityErrorView = activityErrorView;
        return this;
    }

    /**
     * Overwritten in onActivityCreated for embedded pages, so an injected monitor is kept only on
     * alone pages.
     */
    public MCCommonFragment setMCPageLoadMetricMonitor(@NonNull MCPageLoadMetricMonitor mcPageLoadMetricMonitor) {
        this.mcPageLoadMetricMonitor = mcPageLoadMetricMonitor;
        return this;
    }

    /**
     * Null is allowed; every plugin hook checks for it.
     */
    public MCCommonFragment setContainerPluginManager(ContainerPluginManager containerPluginManager) {
        this.containerPluginManager = containerPluginManager;
        return this;
    }

    private void hideActivityBgViews() {
        if (activityProgressView != null) {
            activityProgressView.setVisibility(View.GONE);
        }
        if (activityErrorView != null) {
            activityErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public View createProgressView(Context context) {
        if (activityProgressView != null) {
            View v = activityProgressView;
            activityProgressView = null;
            // A View can have only one parent; adding it elsewhere without removing it first
            // throws IllegalStateException.
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            return v;
        }
        View view = LayoutInflater.from(context)
                .inflate(b.a(R.layout.mc_sdk_common_loading_layout), null);
        if (containerPluginManager != null) {
            // If the plugin returns null, the inflated default view is kept.
            View v = containerPluginManager.createLoadingView2(view);
            if (v != null) {
                return v;
            }
        }
        return view;
    }

    @Override
    public View createErrorView(Context context) {
        // The host error view is never reused here; it is only hidden in onActivityCreated.
        View view = LayoutInflater.from(context)
                .inflate(b.a(R.layout.mc_sdk_common_error_layout), null);
        if (containerPluginManager != null) {
            View v = containerPluginManager.createErrorView2(view);
            if (v != null) {
                return v;
            }
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super, so both the MRN base class and the permission manager see the
        // result.
        MCPermissionManager.instance().onRequestSystemPermissionsResult(getActivity(),requestCode, permissions, grantResults);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getMRNDelegate() != null) {
            // Returns false without a delegate so the activity can handle the key itself.
            return getMRNDelegate().onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // If the activity does not implement IDefaultBackHandler, the default back action is not
        // run.
        if (getActivity() instanceof IDefaultBackHandler) {
            ((IDefaultBackHandler) getActivity()).invokeDefaultOnBackPressed();
        }
    }

    /**
     * Returns false when there is no delegate, no instance or an empty event name; otherwise it
     * returns the emit result.
     */
    private boolean emitEventMessage(String event, WritableMap params) {
        if (getMRNDelegate() != null) {
            MRNInstance instance = getMRNDelegate().getMRNInstance();
            if (instance != null && !TextUtils.isEmpty(event)) {
                return MRNInstanceManager.emitDeviceEventMessage(instance, event, params);
            }
        }
        return false;
    }

    private MRNExceptionsManagerModule getExceptionsManagerModule() {
        // Any failure, such as a missing MRN instance, yields null, and callers then skip
        // registration.
        try {
            ReactInstanceManager reactInstanceManager = getMRNInstance().getReactInstanceManager();
            if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
                return reactInstanceManager.getCurrentReactContext().getNativeModule(MRNExceptionsManagerModule.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void removeJSCallExceptionHandler() {
        MRNExceptionsManagerModule module = getExceptionsManagerModule();
        if (module != null) {
            module.removeJSCallExceptionHandler(jsExceptionHandler);
        }
    }

    private void addJSCallExceptionHandler() {
        MRNExceptionsManagerModule module = getExceptionsManagerModule();
        if (module != null) {
            // Removing first keeps exactly one registration when showRootView runs repeatedly.
            module.removeJSCallExceptionHandler(jsExceptionHandler);
            module.addJSCallExceptionHandler(jsExceptionHandler);
        }
    }

    /**
     * Logs only the error title and counts one JS error per call.
     */
    private JSCallExceptionHandler jsExceptionHandler = new JSCallExceptionHandler() {
        @Override
        public void handleException(String s, ReadableArray readableArray) {
            MCLog.e("catchJSError：title=" + s);
            MCMetricsData.obtain().addTag("MCPageIsAlone", isAlonePage())
                    .addValue("MC_MINI_APP_JS_ERROR", 1)
                    .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                    .send();
        }
    };

    private void reportMem() {
        // Collects the app's own package process plus any running mini-app processes, resolves
        // each to a pid, and asks ActivityManager for memory info. It then sends one PSS metric
        // per process. Any throwable, including a missing activity, is logged under BinderFail.
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MCProcessInfo> list = new ArrayList<>();
                    list.add(new MCProcessInfo(getActivity().getPackageName(), null, null, null));
                    List<MCProcessInfo> runningProcess = MCProcessPool.getInstance().findMiniProcessRunning(getActivity());
                    if (runningProcess != null && !runningProcess.isEmpty()) {
                        list.addAll(runningProcess);
                    }
                    int[] pids = new int[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        pids[i] = MCProcessManager.getPIDbyProcessName(getActivity(), list.get(i).getProcessName());
                    }
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(pids);
                    // memInfos[i] is paired with list.get(i). If the lengths differ, nothing is
                    // reported.
                    if (memInfos.length == list.size()) {
                        for (int i = 0; i < memInfos.length; i++) {
                            int pss = memInfos[i].getTotalPss();
                            MCLog.e("reportMem", "process:" + list.get(i).getProcessName() + ",PSS:" + pss + ",state=" + list.get(i).getState().ordinal());
                            MCMetricsData.obtain().addTag("MCPageIsAlone", isAlonePage())
                                    .addTag("MCPreloadType", "" + MCPreloadManager.getPreloadStatus(com.meituan.doraemon.sdk.utils.CommonUtils.convertToBundleName(getMiniAppEviroment().getMiniAppId())))
                                    .addValue("MC_MINI_APP_PROCESS_PSS", pss)
                                    .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                                    .addTag("MC_PROCESS_NAME", list.get(i).getProcessName())
                                    .send();
                        }
                    }
                } catch (Throwable e) {
                    MCLog.babel("BinderFail", e);
                }
            }
        });
    }

    // Installs a red box handler through reflection when the dev support manager has none
    private void invokeRedBoxHandler() {
        try {
            if (!MCDebug.isDebug()) {
                return;
            }
            com.facebook.react.devsupport.interfaces.DevSupportManager devSupportManager = getMRNInstance().getReactInstanceManager().getDevSupportManager();
            if (devSupportManager != null) {
                // The handler is read through reflection on DevSupportManagerImpl. A manager of
                // another class makes field.get throw, which is caught below.
                Field field = DevSupportManagerImpl.class.getDeclaredField("mRedBoxHandler");
                field.setAccessible(true);
                RedBoxHandler redBoxHandler = (RedBoxHandler) field.get(devSupportManager);
                // An existing handler is left in place.
                if (redBoxHandler == null) {
                    field.set(devSupportManager, new MCRedBoxHandler(devSupportManager));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the fragment becomes hidden; it does nothing outside debug mode.
     */
    private void closeDebugPanel() {
        if (MCDebug.isDebug()) {
            MRNDebugKit.close(getMRNDelegate());
            MCDebug.closePanel(getMRNDelegate());
        }
    }

    /**
     * A single listener slot; a new call replaces the old one and null clears it.
     */
    private void setOnFragmentVisibilityChangeListener(OnFragmentVisibilityChangedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The argument only short-circuits; the real state is recomputed, and while the activity
        // is not started it stays false.
        checkFragmentVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        onActivityVisibilityChanged(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is removed in onViewDetachedFromWindow.
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        onActivityVisibilityChanged(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkFragmentVisibility(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkFragmentVisibility(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        checkFragmentVisibility(false);
    }

    protected void onActivityVisibilityChanged(boolean visible) {
        // Stored first so that checkFragmentVisibility sees the new activity state.
        mParentActivityVisible = visible;
        checkFragmentVisibility(visible);
    }

    /**
     * Example: hidden and onStart arrives, so expected true differs from false. The recomputed
     * value (activity started, isVisible, hint) is true, so true is reported. A call whose
     * expectation already equals the current state returns without recomputing.
     */
    private void checkFragmentVisibility(boolean expectedVisibility) {
        if (mFragmentVisible == expectedVisibility) {
            return;
        }

        boolean isVisible = mParentActivityVisible && super.isVisible() && getUserVisibleHint();
        if (isVisible != mFragmentVisible) {
            mFragmentVisible = isVisible;
            onFragmentVisibilityChanged(mFragmentVisible);
        }
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible) {
        WritableMap wm = new WritableNativeMap();
        // JS receives the inverse, so hidden is true when visible is false.
        wm.putBoolean("hidden", !visible);
        emitEventMessage("onHiddenChanged", wm);
        if (visible) {
            showDebugPanel();
        } else {
            closeDebugPanel();
        }
        if (mListener != null) {
            // The external listener is notified last, after the JS event and the debug panel
            // toggle.
            mListener.onFragmentVisibilityChanged(visible);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        checkFragmentVisibility(true);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The listener is removed on the first detach, so reattaching the same view sends no
        // further attach callbacks.
        v.removeOnAttachStateChangeListener(this);
        checkFragmentVisibility(false);
    }
}
