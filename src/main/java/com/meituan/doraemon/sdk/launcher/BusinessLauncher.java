/*
 * Starts mini-app pages and resolves a mini-app URI into a launchable bundle. The two launch
 * overloads without a callback check only that the environment is initialized, then hand a route
 * to MCPageRouter. The callback overload checks the URI against the configured prefix and its
 * miniappid parameter. Once MRN business setup has run, it looks up an existing install and
 * installs the mini-app when none is found, then turns the installed config JSON into an MCBundle.
 * Results go to the callback held in mLaunchCallback, which each such call replaces and cancel
 * clears, and the optional page-load monitor is marked at each stage.
 */
package com.meituan.doraemon.sdk.launcher;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.router.MCPageRouter;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.install.MCInstallManager;
import com.meituan.doraemon.sdk.install.bean.InstallInfo;
import com.meituan.doraemon.install.exception.InstallErrorCode;
import com.meituan.doraemon.sdk.monitor.MCPageLoadMetricMonitor;
import com.meituan.doraemon.sdk.net.DoraemonRestAdapter;
import com.meituan.doraemon.sdk.utils.MCVerifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 业务启动器：校验 uri、检查或安装 miniApp，并回调启动结果
 */

public class BusinessLauncher {
    public static final String TAG = "BusinessLauncher";
    /**
     * Shared by every pending callback launch: if a second launch starts before the first
     * finishes, both results go to the newer callback, and while this is null (after cancel)
     * results are dropped.
     */
    private ILaunchCallback mLaunchCallback;
    /**
     * Optional; each stage mark below is guarded by a null check, so launching works without a
     * monitor.
     */
    private MCPageLoadMetricMonitor mcPageLoadMetricMonitor;

    static {
        b.a("aafc9f834bee2d07d1a321c4176004b5");
    }

    public void setMcPageLoadMetricMonitor(MCPageLoadMetricMonitor mcPageLoadMetricMonitor) {
        this.mcPageLoadMetricMonitor = mcPageLoadMetricMonitor;
    }

    /**
     * @param context         上下文
     * @param miniAppId       miniApp的id
     * @param extraParamsStr  附加参数，直接拼接在跳转地址之后
     */
    public void launch(Context context, String miniAppId, String extraParamsStr) {
        // An empty id returns without logging or routing, while an uninitialized container is
        // logged and then also ignored.
        if (TextUtils.isEmpty(miniAppId)) {
            return;
        }
        if (!MCEnviroment.isInitialized()) {
            MCLog.e(TAG, "容器未初始完成");
            return;
        }
        // extraParamsStr is appended verbatim, so it must bring its own separator: id "abc" with
        // "&from=home" gives "doraemon?miniappid=abc&from=home".
        String uriStr = "doraemon?miniappid=" + miniAppId;
        if (!TextUtils.isEmpty(extraParamsStr)) {
            uriStr += extraParamsStr;
        }

        MCPageRouter.getInstance()
                .build(uriStr)
                .start(context);
    }

    /**
     * @param context 上下文
     * @param str    DeepLink
     */
    public void launch(Context context, String str) {
        if (!MCEnviroment.isInitialized()) {
            MCLog.e(TAG, "容器未初始完成");
            return;
        }

        // The deep link is routed as given; this path does no prefix or miniappid check, unlike
        // the callback overload.
        Uri uri = Uri.parse(str);
        MCPageRouter.getInstance()
                .build(uri)
                .start(context);
    }

    /**
     * mc_component takes precedence over mrn_component; null means neither parameter is present,
     * so the bundle keeps the component from its config.
     */
    private String getForceComponentFromUri(@NonNull Uri uri) {
        String component = uri.getQueryParameter("mc_component");
        if (component == null) {
            component = uri.getQueryParameter("mrn_component");
        }
        return component;
    }

    /**
     * @param ctx    context
     * @param uri    uri
     */
    public void launch(final Context ctx, final Uri uri, final ILaunchCallback callback) {
        MCLog.i("MCLog", "【业务启动器】开启加载_" + uri.toString());

        // Stored before any check so that the invalid-parameter failures below already reach this
        // callback.
        this.mLaunchCallback = callback;

        if (mcPageLoadMetricMonitor != null) {
            mcPageLoadMetricMonitor.markMCPageUriCheckStr();
        }

        // The whole URI string must start with the environment's mini prefix; an empty or
        // non-matching URI fails with LAUNCHER_CODE_INVALID_PARAMS before any install work.
        if (TextUtils.isEmpty(uri.toString()) || !uri.toString().startsWith(MCEnviroment.getMiniPrefix())) {
            performFail(MCEnviroment.LauncherCode.LAUNCHER_CODE_INVALID_PARAMS);
            return;
        }

        if (mcPageLoadMetricMonitor != null) {
            mcPageLoadMetricMonitor.markMCPageUriCheckMiniAppID();
        }

        // A URI with the right prefix but a missing or empty miniappid fails with the same
        // invalid-params code.
        final String mMiniAppId = uri.getQueryParameter("miniappid");
        if (TextUtils.isEmpty(mMiniAppId)) {
            performFail(MCEnviroment.LauncherCode.LAUNCHER_CODE_INVALID_PARAMS);
            return;
        }

        if (mcPageLoadMetricMonitor != null) {
            mcPageLoadMetricMonitor.markMCPageUriCheckValid(mMiniAppId);
        }

        // Lookup and install run in a Runnable queued behind MRN business initialization, so the
        // callback can be delivered after launch has returned.
        MRNBundleManager.createInstance(ctx).executeWhenBusinessInitialized(new Runnable() {
            @Override
            public void run() {
                MCInstallManager.getInstance(ctx).checkMiniAppInstallInfo(mMiniAppId, new MCInstallManager.ICheckMRNCallback() {
                    @Override
                    public void callback(InstallInfo installInfo) {
                        // Records whether an existing install was found (non-null info) before
                        // choosing between reusing it and installing.
                        if (mcPageLoadMetricMonitor != null) {
                            mcPageLoadMetricMonitor.markMCBandleCached(installInfo != null);
                        }
                        if (installInfo == null) {
                            if (mcPageLoadMetricMonitor != null) {
                                mcPageLoadMetricMonitor.markMCPageBundleInstallStart();
                            }
                            // Not yet installed: install now. Only whether the returned info is
                            // null decides the outcome, and the error code is not consulted; null
                            // maps to LAUNCHER_CODE_INSTALL_INVALID_ERROR.
                            MCInstallManager.getInstance(ctx).installMiniApp(mMiniAppId, new MCInstallManager.IInstallMRNCallback() {
                                @Override
                                public void callback(InstallErrorCode errorCode, InstallInfo installInfo) {
                                    if (mcPageLoadMetricMonitor != null) {
                                        mcPageLoadMetricMonitor.markMCBandleInstall(installInfo != null);
                                    }
                                    if (installInfo == null) {
                                        performFail(MCEnviroment.LauncherCode.LAUNCHER_CODE_INSTALL_INVALID_ERROR);
                                    } else {
                                        performSuccessMRN(installInfo, getForceComponentFromUri(uri));
                                    }
                                }
                            });
                        } else {
                            // Already installed: the info is reused directly, with the same
                            // component override taken from the launch URI.
                            performSuccessMRN(installInfo, getForceComponentFromUri(uri));
                        }
                    }
                });
            }
        });
    }


    private void requestData(Context context, String miniAppId, final IRequestCallback callback) {
        Map params = new HashMap<>();
        params.put("miniApp", miniAppId);
        params.put("appVersion", MCEnviroment.getAppVersion());
        params.put("appName", MCEnviroment.getAppName());
        params.put("platform", "android");
        params.put("uuid", MCEnviroment.getUUID());
        params.put("ci", MCEnviroment.getLocationCityId());

        DoraemonRestAdapter.getInstance(context)
                .getDoraemonInfo(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<MCResponseModel>() {
                    @Override
                    public void call(MCResponseModel mcResponseModel) {
                        if (callback != null) {
                            callback.onSuccess(mcResponseModel);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onFail(throwable.getMessage());
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    /**
     * Reports the LauncherCode's numeric code and message, and does nothing when no callback is
     * set.
     */
    private void performFail(MCEnviroment.LauncherCode code) {
        if (mLaunchCallback != null) {
            mLaunchCallback.onLaunchFail(code.code, code.message);
        }
    }

    /**
     * Builds the bundle from the installed config JSON and reports success; when the info or its
     * bundleConfig is null it returns without reporting either success or failure.
     */
    private void performSuccessMRN(InstallInfo installInfo, String component) {
        if (installInfo == null) {
            return;
        }
        if (installInfo.bundleConfig == null) {
            return;
        }
        MCBundle bundle = new MCBundle();
        bundle.bundleConfig = convertToBundleConfig(installInfo.bundleConfig);
        // bundleInfo is null when the JSON had no bundleInfo key or parsing stopped early, and
        // then the URI override is skipped.
        if (component != null && bundle.bundleConfig.bundleInfo != null) {
            bundle.bundleConfig.bundleInfo.component = component;
        }
        if (mLaunchCallback != null) {
            mLaunchCallback.onLaunchSuccess(bundle);
        }
    }

    /**
     * Copies each known key only when it is present, leaving absent fields null. A JSONException
     * is printed and the partly filled config is still returned: for {"id":"a","bundleInfo":5},
     * getJSONObject throws, so miniAppId is "a" and bundleInfo stays null.
     */
    private MCBundle.BundleConfig convertToBundleConfig(JSONObject jsonObject) {
        MCBundle.BundleConfig bundleConfig = new MCBundle.BundleConfig();
        try {
            if (jsonObject.has("id")) {
                bundleConfig.miniAppId = jsonObject.getString("id");
            }
            if (jsonObject.has("name")) {
                bundleConfig.name = jsonObject.getString("name");
            }
            if (jsonObject.has("type")) {
                bundleConfig.type = jsonObject.getString("type");
            }
            if (jsonObject.has("bundleType")) {
                bundleConfig.bundleType = jsonObject.getString("bundleType");
            }
            if (jsonObject.has("version")) {
                bundleConfig.version = jsonObject.getString("version");
            }
            if (jsonObject.has("minContainerVersion")) {
                bundleConfig.minContainerVersion = jsonObject.getString("minContainerVersion");
            }
            if (jsonObject.has("timestamp")) {
                bundleConfig.timestamp = jsonObject.getString("timestamp");
            }
            if (jsonObject.has("bundleInfo")) {
                JSONObject bundleInfoObj = jsonObject.getJSONObject("bundleInfo");
                MCBundle.BundleInfo bundleInfo = new MCBundle.BundleInfo();
                if (bundleInfoObj.has("biz")) {
                    bundleInfo.biz = bundleInfoObj.getString("biz");
                }
                if (bundleInfoObj.has("entry")) {
                    bundleInfo.entry = bundleInfoObj.getString("entry");
                }
                if (bundleInfoObj.has("component")) {
                    bundleInfo.component = bundleInfoObj.getString("component");
                }
                // Assigned only after all nested keys are read, so a JSONException while reading
                // them leaves bundleInfo null rather than half filled.
                bundleConfig.bundleInfo = bundleInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundleConfig;

    }

    private void performSuccess(final InstallInfo installInfo) {
        if (installInfo == null || TextUtils.isEmpty(installInfo.unzipPackageDir)) {
            return;
        }

        if (!installInfo.unzipPackageDir.endsWith(File.separator)) {
            installInfo.unzipPackageDir += File.separator;
        }

        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final MCBundle.BundleConfig bundleConfig = MCVerifier.readObject(installInfo.unzipPackageDir + "config.properties", MCBundle.BundleConfig.class);
                    MCBundle bundle = new MCBundle();
                    bundleConfig.bundleInfo.directory = installInfo.unzipPackageDir;
                    bundle.bundleConfig = bundleConfig;
                    MRNBundleManager.sharedInstance().installBundleFromFile(new File(installInfo.installDir));
                    if (mLaunchCallback != null) {
                        mLaunchCallback.onLaunchSuccess(bundle);
                    }
                    MCLog.i("MCLog", "【业务启动器】非首次加载_读取安装信息成功返回");
                } catch (Exception e) {
                    e.printStackTrace();
                    MCLog.i("MCLog", "【业务启动器】非首次加载_读取安装信息失败返回");
                }
            }
        });
    }

    /**
     * Clears the callback so that a result still pending from an earlier launch is dropped instead
     * of delivered; a later launch call sets a new callback.
     */
    public void cancel() {
        mLaunchCallback = null;
    }

    private interface IRequestCallback {
        void onSuccess(MCResponseModel model);

        void onFail(String errorMessage);
    }

    /**
     * onLaunchSuccess receives the built bundle, and onLaunchFail receives a LauncherCode's code
     * and message.
     */
    public interface ILaunchCallback {
        void onLaunchSuccess(MCBundle mcBundle);

        void onLaunchFail(int errorCode, String errorMessage);
    }

}
