/*
 * Base activity that hosts a mini-app page, forwarding nearly every lifecycle, input and result
 * callback to a container delegate built in onCreate. A plugin manager injected through
 * setContainerPluginManager before onCreate can act on the start intent, intercept network calls
 * and hear container and bundle events. onCreate also reads the mini-app id from the start URI,
 * records and reports launch timing, and in a mini-app process starts the companion service chosen
 * by the concrete subclass. Resume, pause and destroy send messages to the main process over its
 * connection.
 */
package com.meituan.doraemon.sdk.process;

import android.annotation.SuppressLint;
import android.app.assist.AssistContent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.mrn.event.listeners.IMRNBundleListener;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.mrn.MCMRNListenerRegister;
import com.meituan.doraemon.api.net.interceptors.IMCNetIntercept;
import com.meituan.doraemon.api.net.request.IRequestCallback;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.container.IDefaultBackHandler;
import com.meituan.doraemon.sdk.container.IMimiAppPage;
import com.meituan.doraemon.sdk.container.MCContainerDelegate;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;
import com.meituan.doraemon.sdk.utils.MCPageRouterUtils;
import com.meituan.doraemonpluginframework.sdk.ContainerPluginManager;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;
import com.meituan.hotel.android.hplus.diagnoseTool.DefaultDiagnoseTool;

import org.json.JSONObject;

public abstract class MCMiniAppBaseUI extends AppCompatActivity implements MCMRNListenerRegister.IBundleDidFetch,
        IMCNetIntercept, IDefaultBackHandler, ContainerPluginManager.ContainerPluginManagerAware {

    private static final String TAG = "MCMiniAppBaseUI";

    /**
     * Assigned in onCreate; every later forwarded callback dereferences it without a null check.
     */
    protected IMimiAppPage pageDelegate;

    /**
     * Read from the miniappid query parameter of the start URI; null when the intent has no data,
     * yet still sent in the show, hide and destroy messages.
     */
    protected String identifier;

    /**
     * Built only when a plugin manager was present in onCreate; while null, each interceptor hook
     * intercepts nothing and returns responses and failures unchanged.
     */
    private IMCNetIntercept.MCNetIntercept mcNetIntercept = null;
    private ContainerPluginManager containerPluginManager;

    /**
     * onCreate reads this once, so a manager set later misses intent handling, init and network
     * interception, though onResume and bundle events still use it.
     */
    @Override
    public void setContainerPluginManager(ContainerPluginManager containerPluginManager) {
        this.containerPluginManager = containerPluginManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent startIntent = getIntent();
        final ContainerPluginManager containerPluginManager = this.containerPluginManager;

        // Plugins act on the start intent before the delegate and super.onCreate run, so any
        // changes they make are in place when the page is created.
        if(containerPluginManager != null){
            mcNetIntercept = new IMCNetIntercept.MCNetIntercept(containerPluginManager);
            containerPluginManager.handleContainerUriParamsPlugins2(startIntent);
            containerPluginManager.appendLaunchOptions2(startIntent);
            containerPluginManager.onContainerInit2();
        }

        MCContainerDelegate delegate = new MCContainerDelegate(this);
        delegate.setContainerPluginManager(containerPluginManager);
        pageDelegate = delegate;
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh launch, not a restore; only then may the intent be refilled
        // from shared storage.
        if(savedInstanceState == null){
            MCPageRouterUtils.maybeRestoreIntentFromShareStorage(startIntent);
        }

        pageDelegate.onCreate(savedInstanceState);

        if (startIntent.getData() != null) {
            identifier = startIntent.getData().getQueryParameter("miniappid");
            MCLog.logan(TAG, "miniAppId: " + identifier);
            // Debug only: a mini-app process sends the diagnose start with the full URL to the
            // main process, while any other process calls the diagnose tool directly.
            if (MCDebug.isAppDebug()) {
                if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", startIntent.getData().toString());
                    MCProcessManager.getInstance().getMainProcessConnetion().send("DIAGNOSE_START", identifier, bundle);
                } else {
                    DefaultDiagnoseTool.getInstance().onPageStart(startIntent.getData().toString());
                }
            }
        }

        // Both extras default to 0; a missing start time makes the gap below equal the device
        // uptime, so unless it booted under five seconds ago the current time is used.
        long processStartTime = startIntent.getLongExtra("processStartTime", 0);
        int processState = startIntent.getIntExtra("processPreload", 0);

        // Fresh creations within 5000 ms of the launcher time keep it: start 100000 and now 103000
        // gives 3000, so 100000 is stored; at now 106000 the gap is 6000 and now is stored
        // instead.
        if (savedInstanceState == null && SystemClock.elapsedRealtime() - processStartTime <= 5000) {
            // 如果savedInstanceState != null说明activity是恢复，不是第一次创建；第一次创建才使用启动Intent传进来的时间进行启动时长统计
            MCEnviroment.putStartPageTime(toString(), processStartTime);
        } else {
            MCEnviroment.putStartPageTime(toString(), SystemClock.elapsedRealtime());
        }
        // Both entries are keyed by this activity's toString, which reportLaunchTime reads back
        // next; onDestroy removes only the start time.
        MCEnviroment.putProcessState(this.toString(), processState);

        reportLaunchTime();

        // A service starts only in a mini-app process, with a non-empty id, and when the subclass
        // names one; MCMiniAppUI names none.
        if (MCProcessManager.isMiniAppProcess(this)) {
            if (TextUtils.isEmpty(identifier)) {
                MCLog.codeLog(TAG, "miniAppId is null");
            } else {
                Class<?> service = getMiniService();
                if (service != null) {
                    Intent msgIntent = new Intent(this, service);
                    msgIntent.putExtra("miniappid", identifier);
                    // A failed start is logged with its cause, or with a Throwable made from the
                    // message when there is no cause, and onCreate carries on.
                    try {
                        ContextCompat.startForegroundService(this, msgIntent);
                    } catch (Exception e) {
                        MCLog.codeLog(TAG, "startForegroundService error." + (e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause()));
                        e.printStackTrace();
                    }
                }
            }
        }
        if (MCDebug.isDebug()) {
            setStatisticsMock();
        }
        disablePDPV();
    }

    /**
     * Turns off page identification and automatic PV and PD reporting for this activity's
     * generated page key.
     */
    private void disablePDPV() {
        String generatePageInfoKey = AppUtil.generatePageInfoKey(this);

        Statistics.disablePageIdentify(generatePageInfoKey);
        Statistics.disableAutoPV(generatePageInfoKey);
        Statistics.disableAutoPD(generatePageInfoKey);
    }

    private void reportLaunchTime() {
        // Milliseconds since the stored start time, cast to int: start 100000 and now 100450 give
        // 450.
        int onCreateTime = (int) (SystemClock.elapsedRealtime() - MCEnviroment.getStartPageTime(this.toString()));
        int processState = MCEnviroment.getProcessState(this.toString());

        MCLog.e(TAG, "onCreateTime=" + onCreateTime + ";processState=" + processState);
        // Tags record whether the shared launch count is still 0, the process state read above and
        // whether multi-process mode is on; identifier may be null here.
        MCMetricsData.obtain()
                .addValue("MC_MINI_APP_PAGE_ONCREATE_TIME", onCreateTime)
                .setMiniAppKey(identifier)
                .addTag("MCPageIsAlone", true)
                .addTag("MC_MINI_APP_LAUNCH_FIRST", String.valueOf(MCEnviroment.count == 0))
                .addTag("MC_MINI_APP_LAUNCH_PROCESS_STATE", String.valueOf(processState))
                .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                .send();
    }

    private void setStatisticsMock() {
        // An empty or absent cached URL turns mocking off; any other value turns it on and points
        // it at that URI.
        String mockUrl = MCCacheManager.getDefaultInstance().getStorage("statisticsMockUrl", "");
        if (TextUtils.isEmpty(mockUrl)) {
            Statistics.disableMock();
        } else {
            Statistics.enableMock();
            Statistics.setMockUri(Uri.parse(mockUrl));
        }
    }

    @Override
    protected void onStart() {
        // Delegate hooks run before super here and in resume and restore, but after super in
        // pause, destroy, activity result and low memory.
        pageDelegate.onPreStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        pageDelegate.onResume();
        super.onResume();
        if (MCProcessManager.isMiniAppProcess(this)) {
            MCProcessManager.getInstance().getMainProcessConnetion().send("app:process_show", identifier, null);
        }
        if(containerPluginManager != null){
            containerPluginManager.onContainerAppeared2();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The delegate sees the bundle both before and after the framework writes its own state
        // into it.
        pageDelegate.onPreSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
        pageDelegate.onAfterSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        pageDelegate.onPreRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageDelegate.onPause();
        // As in onResume, only mini-app processes report the hide to the main process.
        if (MCProcessManager.isMiniAppProcess(this)) {
            MCProcessManager.getInstance().getMainProcessConnetion().send("app:process_hide", identifier, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageDelegate.onDestroy();
        MCEnviroment.removeStartPageTime(this.toString());
        // Unlike show and hide, the destroy message is sent from any process.
        MCProcessManager.getInstance().getMainProcessConnetion().send("app:process_activity_destroy", identifier, null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pageDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent){
        // Reused activities get the same shared-storage restore as fresh launches; super runs only
        // if the delegate does not consume the intent.
        MCPageRouterUtils.maybeRestoreIntentFromShareStorage(intent);

        if(!pageDelegate.onNewIntent(intent)){
            super.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return pageDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!pageDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Lets the delegate reach the framework back behavior directly, since onBackPressed above
     * would ask the delegate again.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go only to the delegate; super is not called.
        pageDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode, @Nullable Bundle options) {
        // The intent that actually starts is the one the delegate returns from pre-handling the
        // caller's intent.
        super.startActivityForResult(pageDelegate.preHandleStartActivityIntent(intent), requestCode, options);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        pageDelegate.onLowMemory();
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        // On API 23 and up, a non-null assist intent is replaced with an empty one, so the
        // assistant receives none of the launch intent's data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && outContent != null) {
            if (outContent.getIntent() != null) {
                outContent.setIntent(new Intent());
            }
        }
    }

    @Override
    public boolean onRequestIntercept(JSONObject requestJson, IRequestCallback requestCallback) {
        if (mcNetIntercept != null) {
            return mcNetIntercept.onRequestIntercept(requestJson, requestCallback);
        }
        return false;
    }

    @Override
    public JSONObject onResponseSuccess(JSONObject request, JSONObject response) {
        if (mcNetIntercept != null) {
            return mcNetIntercept.onResponseSuccess(request, response);
        }
        return response;
    }

    @Override
    public ContainerRequestContracts.NetFailInfo onResponseFail(JSONObject request, ContainerRequestContracts.NetFailInfo failInfo) {
        if (mcNetIntercept != null) {
            return mcNetIntercept.onResponseFail(request, failInfo);
        }
        return failInfo;
    }

    @Override
    public boolean onMAPIRequestIntercept(JSONObject requestJson, IRequestCallback requestCallback) {
        if (mcNetIntercept != null) {
            return mcNetIntercept.onMAPIRequestIntercept(requestJson, requestCallback);
        }
        return false;
    }

    @Override
    public JSONObject onMAPIResponseSuccess(JSONObject request, JSONObject response) {
        if (mcNetIntercept != null) {
            return mcNetIntercept.onMAPIResponseSuccess(request, response);
        }
        return response;
    }

    @Override
    public ContainerRequestContracts.NetFailInfo onMAPIResponseFail(JSONObject request, ContainerRequestContracts.NetFailInfo failInfo) {
        if (mcNetIntercept != null) {
            return mcNetIntercept.onMAPIResponseFail(request, failInfo);
        }
        return failInfo;
    }

    @Override
    public void onBundleDidFetch(IMRNBundleListener.DidFetchEventObject event) {
        // Null events are ignored; otherwise the fetched bundle name and current intent go to
        // plugin dispatch with the manager field, which may be null.
        if (event != null) {
            String bundleId = event.getBundleName();
            ContainerPluginManager.dispatchBundleDidFetch(getIntent(), bundleId, containerPluginManager);
        }
    }

    /**
     * Concrete activities differ only in their companion service: this one starts none, and
     * variants 1 to 5 each pair with the matching numbered IPC service.
     */
    public static final class MCMiniAppUI extends MCMiniAppBaseUI {
        @Override
        protected Class getMiniService() {
            return null;
        }
    }

    public static final class MCMiniAppUI1 extends MCMiniAppBaseUI {
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService1.class;
        }
    }

    public static final class MCMiniAppUI2 extends MCMiniAppBaseUI {
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService2.class;
        }
    }

    public static final class MCMiniAppUI3 extends MCMiniAppBaseUI {
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService3.class;
        }
    }

    public static final class MCMiniAppUI4 extends MCMiniAppBaseUI {
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService4.class;
        }
    }

    public static final class MCMiniAppUI5 extends MCMiniAppBaseUI {
        @Override
        protected Class getMiniService() {
            return MCIPCBaseService.MCIPCService5.class;
        }
    }

    /**
     * Service class started from onCreate in a mini-app process; null means none is started.
     */
    protected abstract Class getMiniService();
}
