/*
 * Hosts one mini app inside an AppCompatActivity: it builds a full-screen FrameLayout holding
 * loading and error overlays, resolves the activity's intent URI into an MCBundle through
 * BusinessLauncher, and shows the result in an MCCommonFragment. Loading starts once the content
 * view is attached to a window. After that, the launch callback hands the bundle to
 * launchEngineByBundle, which swaps in a new engine fragment. The page registers with
 * MCContainerManager in onCreate and unregisters in onDestroy. While registered, login events,
 * reload events and new intents can call reload, which drops the current fragment and repeats the
 * launch. Back, key, new-intent and activity-result events are forwarded to the engine fragment.
 */
package com.meituan.doraemon.container;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.container.mrn.MCCommonFragment;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.launcher.BusinessLauncher;
import com.meituan.doraemon.launcher.MCBundle;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.permission.MCPermissionManager;
import com.meituan.doraemon.process.MCMiniAppBaseUI;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.lang.ref.WeakReference;

public class MCContainerDelegate implements View.OnAttachStateChangeListener, IMimiAppPage {

    private static final String TAG = MCContainerDelegate.class.getSimpleName();

    static {
        b.a("a0c7642fa13cc3e34f6912a5d597a0c4");
    }

    /**
     * Hosting activity; it supplies the Context, the intent whose data URI drives each launch, and
     * the FragmentManager for the engine fragment.
     */
    private AppCompatActivity activity;

    /**
     * Launcher for the current load; a previous one is cancelled before a new one is made and
     * again in onDestroy.
     */
    protected BusinessLauncher launcher;

    // 如果是MRN实现，这里会做为fragment变量
    private Fragment engineFragment;

    /**
     * Set in launchEngineByBundle from the loaded bundle; onNewIntent and checkReload compare
     * incoming ids against it.
     */
    protected String currentRunningMiniAppId;

    /**
     * The loading and error overlays are created once in onCreate and also passed to each new
     * MCCommonFragment, so the delegate and the fragment both toggle the same views.
     */
    protected View progressView;

    protected View errorView;

    protected ViewGroup contentView;

    public MCContainerDelegate(@NonNull AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        hideTitleBar();
        contentView = new FrameLayout(getContext());
        getActivity().setContentView(contentView, new ViewGroup.MarginLayoutParams(-1, -1));

        progressView = createProgressView(getContext());
        errorView = createErrorView(getContext());
        contentView.addView(progressView, new FrameLayout.LayoutParams(-1, -1));
        contentView.addView(errorView, new FrameLayout.LayoutParams(-1, -1));

        // If the view already has a window token it is attached and loading starts now; otherwise
        // onViewAttachedToWindow starts it later.
        if(contentView.getWindowToken() != null){
            loadBundleWhenAttached();
        }else {
            contentView.addOnAttachStateChangeListener(this);
        }
        // Registers the page so that login, logout and reload events reach it; isCreated later
        // lets onDestroy unregister it just once.
        MCContainerManager.shareInstance().pageEnter(this);
        isCreated = true;
    }

    /**
     * A debug intent that asks for a debug bundle skips BusinessLauncher entirely; any other
     * intent shows the loading overlay and resolves the bundle asynchronously.
     */
    private void loadBundleWhenAttached(){
        if (MCDebug.isDebug() && MCDebug.checkLoadDebugBundle(getActivity().getIntent())) {
            // 调试模式并且设置了url参数，优先加载debug bundle
            MCBundle debugBundle = MCDebug.createDebugBundle(getActivity().getIntent());
            // The fixed scheme and authority end up in the MRN URI built by buildMrnUri, unlike
            // the normal path, where both are null and are left unset.
            launchEngineByBundle("mrn_internal", "mrn", debugBundle);
        } else {
            showLoadingView();
            launchMimiApp();
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        MCLog.logan(TAG, "onViewAttachedToWindow");
        loadBundleWhenAttached();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {

    }

    @Override
    @CallSuper
    public void onResume() {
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
        // Cancels any in-flight launch before the page leaves the manager.
        if (launcher != null) {
            launcher.cancel();
        }

        // Guards against a second pageExit when onDestroy is called more than once.
        if(isCreated) {
            MCContainerManager.shareInstance().pageExit(this);
            isCreated = false;
        }

        MCLog.logan(TAG, "onDestroy");
    }

    /**
     * 关闭页面
     */
    @Override
    @CallSuper
    public void close() {
        // Skips finish when the activity is already finishing, so repeated closeAllPages calls are
        // harmless.
        if (!getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * 重新加载页面
     */
    @Override
    @CallSuper
    public void reload(Bundle bundle) {
        MCLog.logan(TAG, "reload:" + bundle);
        // Only reloads when checkReload accepts the bundle and the page is still created and not
        // finishing. For example, a manager reload for id "a" only restarts pages whose current id
        // is "a"; a bundle with force=true restarts every live page.
        if(checkReload(bundle) && isCreated && !getActivity().isFinishing()) {
            // Removes the old fragment synchronously first, so the loading overlay is not covered
            // by the previous mini app while the new bundle resolves.
            closeEnginePageIfNeed();
            showLoadingView();
            launchMimiApp();
        }else {
            MCLog.logan(TAG, "Activity now is closed !!!");
        }
    }

    @Override
    @CallSuper
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the shared permission manager, not to the engine fragment.
        MCPermissionManager.instance().onRequestSystemPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    @CallSuper
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        MCLog.logan(TAG, "onActivityResult: " + requestCode + " intent:" + data);
        // Activity results are forwarded only when an engine fragment exists; before the first
        // successful launch they are dropped.
        if (getEngineFragment() != null) {
            getEngineFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @CallSuper
    public final boolean onNewIntent(Intent intent) {
        MCLog.logan(TAG, "onNewIntent: " + intent + " current: " + currentRunningMiniAppId);
        if (intent == null) {
            return false;
        } else {
            if (intent.getData() != null) {
                // A different, non-empty miniappid replaces the activity intent and forces a
                // reload. For example, with "a" running, an intent with miniappid=b makes
                // launchMimiApp read the new URI, and the method returns true. The same id, or no
                // id, falls through to the fragment.
                String id = intent.getData().getQueryParameter("miniappid");
                if (!TextUtils.equals(id, currentRunningMiniAppId) && !TextUtils.isEmpty(id)) {
                    getActivity().setIntent(intent);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("force", true);
                    reload(bundle);
                    return true;
                }
            }

            // The intent is only passed to the fragment when it is an MCCommonFragment; otherwise
            // the method returns false.
            if (getEngineFragment() instanceof MCCommonFragment) {
                return ((MCCommonFragment) getEngineFragment()).onNewIntent(intent);
            }
        }
        return false;
    }

    @Override
    @CallSuper
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key events are handled only by an MCCommonFragment engine; otherwise false leaves the
        // key to the activity.
        if (getEngineFragment() instanceof MCCommonFragment) {
            return ((MCCommonFragment) getEngineFragment()).onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * @return true(框架拦截了这个事件，不需要处理), false (业务不处理，继续往下反馈Android 系统处理)
     */
    @Override
    @CallSuper
    public final boolean onBackPressed() {
        MCLog.logan(TAG, "onBackPressed: currentId:" + currentRunningMiniAppId);
        if (getEngineFragment() instanceof MCCommonFragment) {
            return ((MCCommonFragment) getEngineFragment()).onBackPressed();
        }
        return false;
    }

    /**
     * 隐藏标题栏
     */
    @Override
    public void hideTitleBar() {
        // requestWindowFeature only works before content is set, which is why onCreate calls this
        // method ahead of setContentView.
        if (getActivity().getWindow() == null) {
            getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (getActivity().getSupportActionBar() != null) {
            getActivity().getSupportActionBar().hide();
        }
    }

    @Override
    public Intent preHandleStartActivityIntent(Intent intent) {
        // Only changes debug intents that have both an explicit component and a data URI; every
        // other intent is returned unchanged.
        if (MCDebug.isDebug() && intent != null && intent.getComponent() != null && intent.getData() != null) {
            Uri uri = intent.getData();
            // Applies when mrn_debug is true or mrn_biz equals "mc"; the mrn_entry value becomes
            // the miniappid, with "mrn-debug" used when it is absent.
            if (uri.getBooleanQueryParameter("mrn_debug", false) || "mc".equals(uri.getQueryParameter("mrn_biz"))) {
                String miniAppid = uri.getQueryParameter("mrn_entry");
                // 如果没有配置miniappid参数， 默认给一个
                if (miniAppid == null) {
                    miniAppid = "mrn-debug";
                }

                try {
                    // If the target class cannot be loaded, the component is kept, but the
                    // miniappid parameter is still appended below.
                    Class displayActivity = Class.forName(intent.getComponent().getClassName());
                    // A target activity that is not an MCMiniAppBaseUI subclass is redirected to
                    // MCTransferUI in this package.
                    if (intent.getComponent() == null || !MCMiniAppBaseUI.class.isAssignableFrom(displayActivity)) {
                        intent.setClassName(getActivity().getPackageName(), "com.meituan.doraemon.process.MCTransferUI");
                    }
                } catch (ClassNotFoundException e) {
                    //ignore
                }

                intent.setData(uri.buildUpon().appendQueryParameter("miniappid", miniAppid).build());
            }
        }
        return intent;
    }

    protected View createProgressView(Context context) {
        return LayoutInflater.from(context).inflate(b.a(R.layout.mc_common_loading_layout), null, false);
    }

    protected View createErrorView(Context context) {
        return LayoutInflater.from(context).inflate(b.a(R.layout.mc_common_error_layout), null, false);

    }

    /**
     * Shows loading and hides the error, so a retry after a failure hides the old error overlay.
     */
    protected void showLoadingView() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    protected void showErrorView(String errorInfo) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        if (errorView != null) {
            // The message goes into the layout's error_info TextView when present; the overlay is
            // shown either way.
            TextView result = (TextView) errorView.findViewById(R.id.error_info);
            if (result != null) {
                result.setText(errorInfo);
            }
            errorView.setVisibility(View.VISIBLE);
        }
    }


    private Context getContext() {
        return activity;
    }

    private AppCompatActivity getActivity() {
        return activity;
    }

    /** 启动小程序 */
    private void launchMimiApp() {
        // Without intent data no launch happens and only the MCParseUrl metric is sent with 0, so
        // the loading overlay stays up.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getData() != null) {
            if (launcher != null) {
                launcher.cancel();
            }
            MCLog.logan(TAG, "launcher uri: " + intent.getData().toString());
            launcher = new BusinessLauncher();
            launcher.launch(getContext(), intent.getData(), launchCallback);
        } else {
            MCMetricsData.obtain()
                    .addValue("MCParseUrl", 0)
                    .send();
        }
    }

    /** 获取bundle文件 */
    private BusinessLauncher.ILaunchCallback launchCallback = new BusinessLauncher.ILaunchCallback() {
        // The callbacks reach the delegate only through this reference and skip their UI work once
        // it is cleared.
        WeakReference<MCContainerDelegate> delegateReference = new WeakReference<>(MCContainerDelegate.this);

        @Override
        public void onLaunchSuccess(final MCBundle bundle) {
            MCLog.logan(TAG, "onLaunchSuccess:" + ((bundle == null) ? "" : bundle.toString()));
            // The bundle is shown on the UI thread, while the metrics below run on whichever
            // thread called back.
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bundle == null) {
                        return;
                    }
                    if (delegateReference.get() != null) {
                        delegateReference.get().launchEngineByBundle(null, null, bundle);
                    }

                    // On Lollipop and later, the bundle's display name becomes the task
                    // description in the recents list.
                    if (delegateReference.get() != null && delegateReference.get().getActivity() != null
                            && bundle != null && bundle.bundleConfig != null && !TextUtils.isEmpty(bundle.bundleConfig.name)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            delegateReference.get().getActivity().setTaskDescription(new ActivityManager.TaskDescription(bundle.bundleConfig.name));
                        }
                    }
                }
            });
            if (bundle == null) {
                return;
            }

            // startTime is reset to 0 after reporting, so only the first successful launch per
            // delegate is timed. For example, success arriving 9500 ms after construction sends
            // MCLaunchTime 9500, and because this exceeds 8000 it also writes a code log outside
            // debug builds; a later reload sends nothing.
            if (startTime != 0) {
                int firstPaintTime = (int) (System.currentTimeMillis() - startTime);
                MCMetricsData.obtain()
                        .addValue("MCLaunchTime", firstPaintTime)
                        .setMiniAppKey(bundle.bundleConfig.miniAppId)
                        .send();
                if (firstPaintTime > 8000 && !MCDebug.isDebug()){
                    MCLog.codeLog("MINI_APP_LAUNCH_TIME", "花费时间：" + firstPaintTime);
                }
                startTime = 0;
            }
        }

        @Override
        public void onLaunchFail(int errorCode, final String msg) {
            MCLog.logan(TAG, "onLaunchFail, errorCode: " + errorCode + "  msg: " + msg);
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every launch failure shows the same generic message; errorCode and msg are
                    // only logged.
                    if (delegateReference.get() != null) {
                        delegateReference.get().showErrorView("不好意思，出错了...");
                    }
                }
            });
        }
    };

    private void loadMMPPage(MCBundle bundle) {
    }

    private void closeEnginePageIfNeed() {
        // Removal uses commitAllowingStateLoss, so it also runs after the activity has saved
        // state.
        if (engineFragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .remove(engineFragment)
                    .commitAllowingStateLoss();
            // 同步执行fragment的销毁操作
            fragmentManager.executePendingTransactions();
            engineFragment = null;
        }
    }

    private void loadMRNPage(String scheme, String authority, @NonNull MCBundle bundle) {
        closeEnginePageIfNeed();
        // The new fragment gets the shared overlays so it can drive loading and error display
        // itself.
        engineFragment = new MCCommonFragment().setErrorView(errorView).setProgressView(progressView);
        Bundle bundleArgs = new Bundle();
        // The fragment reads the MRN URI and the bundle's id, name and version from these
        // arguments.
        bundleArgs.putParcelable("mrn_arg", buildMrnUri(scheme, authority, bundle.bundleConfig.bundleInfo));
        bundleArgs.putString("miniAppid", bundle.bundleConfig.miniAppId);
        bundleArgs.putString("miniAppName", bundle.bundleConfig.name);
        bundleArgs.putBoolean("thirdParty", false);
        bundleArgs.putString("miniAppVersion", bundle.bundleConfig.version);
        engineFragment.setArguments(bundleArgs);

        // The fragment container is created once and inserted at index 0, so it is drawn beneath
        // the loading and error overlays added in onCreate.
        if (contentView.findViewById(android.R.id.primary) == null) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            frameLayout.setLayoutParams(params);
            frameLayout.setId(android.R.id.primary);
            contentView.addView(frameLayout, 0);
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added with the tag "mcfragment"; the commit is asynchronous and allows state loss,
        // unlike the synchronous removal.
        transaction.add(android.R.id.primary, engineFragment, "mcfragment");
        transaction.commitAllowingStateLoss();

    }

    private void launchEngineByBundle(String biz, String entry, @NonNull MCBundle bundle) {
        // A launch result that arrives after the activity is finishing or destroyed is discarded
        // and counted as a failed MCPageLaunch.
        if(getActivity().isFinishing() || getActivity().isDestroyed()) {
            MCMetricsData.obtain()
                    .addValue("MCPageLaunch", 0)
                    .send();
            return;
        }

        // Set before the attempt, so even failure metrics carry the mini app key.
        currentRunningMiniAppId = bundle.bundleConfig.miniAppId;

        try {
            loadMRNPage(biz, entry, bundle);
            MCMetricsData.obtain()
                    .addValue("MCPageLaunch", 1)
                    .setMiniAppKey(currentRunningMiniAppId)
                    .send();
        } catch (Exception e) {
            MCMetricsData.obtain()
                    .addValue("MCPageLaunch", 0)
                    .setMiniAppKey(currentRunningMiniAppId)
                    .send();
            // Logs the exception's cause when there is one, and otherwise a new Throwable that
            // carries only the message.
            MCLog.codeLog(TAG, e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
            showErrorView("不好意思，出错了...");
        }
        MCLog.logan(TAG, "launchEngineByBundle:" + bundle.toString());
    }

    private Uri buildMrnUri(String biz, String entry, MCBundle.BundleInfo bundleInfo) {
        // Query order is mrn_biz, mrn_entry and mrn_component from the bundle, followed by every
        // parameter of the activity's intent URI. A key present in both therefore appears twice.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("mrn_biz", bundleInfo.biz);
        builder.appendQueryParameter("mrn_entry", bundleInfo.entry);
        builder.appendQueryParameter("mrn_component", bundleInfo.component);
        builder.path("mrn");
        // Scheme and authority are set only when non-null, so the normal launch path yields a URI
        // with just the "mrn" path and the query.
        if (biz != null) {
            builder.scheme(biz);

        }
        if (entry != null) {
            builder.authority(entry);
        }
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getData() != null) {
            Uri source = intent.getData();
            if (source != null && source.getQueryParameterNames() != null) {
                for (String item : source.getQueryParameterNames()) {
                    // Each name is copied with only its first value, as returned by
                    // getQueryParameter.
                    String itemValue = source.getQueryParameter(item);
                    builder.appendQueryParameter(item, itemValue);
                }
            }
        }
        return builder.build();
    }

    /**
     * True between onCreate and onDestroy; gates pageExit and reload.
     */
    private boolean isCreated;
    private Fragment getEngineFragment() {
        return engineFragment;
    }

    private boolean checkReload(Bundle bundle){
        if(bundle == null){
            return false;
        }

        // Uses a non-short-circuit OR; the result is true when the bundle forces a reload or its
        // miniAppid equals the running id. A null bundle never reloads.
        boolean isForce = bundle.getBoolean("force", false);
        String currentId = bundle.getString("miniAppid","");
        return isForce | currentId.equals(currentRunningMiniAppId);
    }

    private boolean isResumed;

    /**
     * Set when the delegate is constructed, so the reported launch time also covers onCreate and
     * the wait for window attachment.
     */
    private long startTime = System.currentTimeMillis();
}
