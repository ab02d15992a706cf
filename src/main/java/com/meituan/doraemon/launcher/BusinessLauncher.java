/*
 * Turns a mini-app launch request into an MCBundle description and passes it to a caller's
 * callback. The two simple overloads only build a URL and hand it to MCPageRouter. The Uri
 * overload checks the prefix and miniappid, then asks MCInstallManager for cached install info. If
 * nothing is cached it falls back to an asynchronous install, and then builds the bundle through
 * MCThreadUtil before delivering it. Metrics are sent at each decision point. Every result is
 * routed through the shared mLaunchCallback field, so a later launch or a cancel redirects or
 * drops results still pending from an earlier call.
 */
package com.meituan.doraemon.launcher;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.install.MCInstallManager;
import com.meituan.doraemon.install.bean.InstallInfo;
import com.meituan.doraemon.install.exception.InstallErrorCode;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.net.DoraemonRestAdapter;
import com.meituan.doraemon.router.MCPageRouter;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.utils.MCVerifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BusinessLauncher {

    /**
     * Callback of the most recent Uri launch; it is read when results arrive, which may be after
     * the caller has moved on. It is null after cancel, and every delivery path checks for null,
     * so pending results are then silently dropped.
     */
    private ILaunchCallback mLaunchCallback;

    static {
        b.a("aec80711a88f7072bd05b24d3e9268bb");
    }

    /**
     * 接受的参数
     *
     * @param miniAppId 小程序id
     * @param extra     附加参数，通过url拼接到参数中
     */
    public void launch(Context context, String miniAppId, String extra) {
        // A null or empty id ends the call with no navigation and no error reported.
        if (TextUtils.isEmpty(miniAppId)) {
            return;
        }
        String url = "doraemon?miniappid=" + miniAppId;
        if (!TextUtils.isEmpty(extra)) {
            // extra is appended verbatim with no separator, so it must carry its own '&'; e.g. id
            // "abc" with extra "&page=1" gives "doraemon?miniappid=abc&page=1".
            url = url + extra;
        }
        MCPageRouter.getInstance().build(url).start(context);
    }

    /**
     * No prefix or miniappid check happens here; the parsed Uri goes straight to the router.
     */
    public void launch(Context context, String url) {
        Uri uri = Uri.parse(url);
        MCPageRouter.getInstance().build(uri).start(context);
    }

    /**
     * Component override for the launch: "mc_component" wins, and "mrn_component" is the fallback.
     * Null means keep the component from the bundle config, while a parameter present with an
     * empty value is returned as "" and still overrides.
     */
    private String getForceComponentFromUri(@NonNull Uri uri) {
        String forceComponent = uri.getQueryParameter("mc_component");
        if (forceComponent == null) {
            forceComponent = uri.getQueryParameter("mrn_component");
        }
        return forceComponent;
    }

    /**
     * 校验 uri 并加载其中 miniappid 指定的小程序
     *
     * @param uri 需以 MiniPrefix 开头
     */
    public void launch(Context ctx, final Uri uri, ILaunchCallback iLaunchCallback) {
        MCLog.i("MCLog", "【业务启动器】开启加载_" + uri.toString());
        // Start of the MCMiniAppInstallTime measurement, which covers both the cached path and the
        // fresh-install path.
        final long startTime = System.currentTimeMillis();
        // Stored before validation so that performFail can report invalid parameters to this same
        // callback.
        mLaunchCallback = iLaunchCallback;
        // Both rejection branches send MCParseUrl 0 without an app key; only a valid id sends 1
        // tagged with the key.
        if (TextUtils.isEmpty(uri.toString()) || !uri.toString().startsWith(MCEnviroment.getMiniPrefix())) {
            performFail(MCEnviroment.LauncherCode.LAUNCHER_CODE_INVALID_PARAMS);
            MCMetricsData.obtain().addValue("MCParseUrl", 0).send();
            return;
        } else {
            final String mMiniAppId = uri.getQueryParameter("miniappid");
            if (TextUtils.isEmpty(mMiniAppId)) {
                performFail(MCEnviroment.LauncherCode.LAUNCHER_CODE_INVALID_PARAMS);
                MCMetricsData.obtain().addValue("MCParseUrl", 0).send();
                return;
            } else {
                MCMetricsData.obtain().addValue("MCParseUrl", 1).setMiniAppKey(mMiniAppId).send();
            }
            MCInstallManager.getInstance(ctx).checkMiniAppInstallInfo(mMiniAppId,
                    new MCInstallManager.ICheckMRNCallback() {
                        @Override
                        public void callback(InstallInfo info) {
                            // Null info means no usable cached install, so an install is started;
                            // non-null info is used immediately. MCCheckCache records 0 for a miss
                            // and 1 for a hit.
                            if (info == null) {
                                //尝试异步安装
                                MCInstallManager.getInstance(ctx).installMiniApp(mMiniAppId, new MCInstallManager.IInstallMRNCallback() {
                                    @Override
                                    public void callback(InstallErrorCode code, InstallInfo info) {
                                        // Any install failure is reported as the install-invalid
                                        // launcher code; the InstallErrorCode argument is not
                                        // inspected.
                                        if (info == null) {
                                            performFail(MCEnviroment.LauncherCode.LAUNCHER_CODE_INSTALL_INVALID_ERROR);
                                            MCMetricsData.obtain().addValue("MCMiniAppInstall", 0)
                                                    .setMiniAppKey(mMiniAppId).send();
                                        } else {
                                            // The component override is read again from the
                                            // original uri, so both paths apply it the same way.
                                            performSuccessMRN(info, getForceComponentFromUri(uri));
                                            MCMetricsData.obtain().addValue("MCMiniAppInstall", 1)
                                                    .setMiniAppKey(mMiniAppId).setMiniAppVersion(info.version).send();
                                            // Elapsed milliseconds since startTime, cast to int.
                                            MCMetricsData.obtain().addValue(
                                                    "MCMiniAppInstallTime",
                                                    (int) (System.currentTimeMillis() - startTime))
                                                    .setMiniAppKey(mMiniAppId).send();
                                        }
                                    }
                                });
                                // Sent right after the install is started, so it is usually
                                // recorded before the install callback runs.
                                MCMetricsData.obtain().addValue("MCCheckCache", 0).setMiniAppKey(mMiniAppId).send();
                            } else {
                                // The hit path hands off delivery first and sends metrics after;
                                // the delivery itself runs later through MCThreadUtil.
                                performSuccessMRN(info, getForceComponentFromUri(uri));
                                MCMetricsData.obtain().addValue("MCMiniAppInstallTime",
                                        (int) (System.currentTimeMillis() - startTime)).setMiniAppKey(mMiniAppId).send();
                                MCMetricsData.obtain().addValue("MCMiniAppInstall", 1)
                                        .setMiniAppKey(mMiniAppId).setMiniAppVersion(info.version).send();
                                MCMetricsData.obtain().addValue("MCCheckCache", 1).setMiniAppKey(mMiniAppId).send();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the query map from the app id and MCEnviroment values. It subscribes on the io
     * scheduler, and the last observeOn puts both callbacks on the Android main thread. Errors
     * pass only throwable.getMessage(), which may be null, and completion does nothing.
     */
    private void requestData(final Context context, final String miniAppId, final IRequestCallback callback) {
        Map param = new HashMap<>();
        param.put("miniApp", miniAppId);
        param.put("appVersion", MCEnviroment.getAppVersion());
        param.put("appName", MCEnviroment.getAppName());
        param.put("platform", "android");
        param.put("uuid", MCEnviroment.getUUID());
        param.put("ci", MCEnviroment.getLocationCityId());
        Observable<MCResponseModel> doraemonInfoObservable = DoraemonRestAdapter.getInstance(context).getDoraemonInfo(param);
        doraemonInfoObservable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MCResponseModel>() {
                               @Override
                               public void call(MCResponseModel model) {
                                   if (callback != null) {
                                       callback.onSuccess(model);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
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
     * Runs on the caller's thread for parameter errors, or on whichever thread the install manager
     * uses for its callback.
     */
    private void performFail(MCEnviroment.LauncherCode launcherCode) {
        if (mLaunchCallback != null) {
            mLaunchCallback.onLaunchFail(launcherCode.code, launcherCode.message);
        }
    }

    /**
     * 包解析完毕
     */
    private void performSuccessMRN(final InstallInfo info, final String forceComponent) {
        // Returns without calling either callback, so in this case the caller receives neither
        // success nor failure.
        if (info == null || info.bundleConfig == null) {
            return;
        }

        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCBundle mcPackage = new MCBundle();
                mcPackage.bundleConfig = convertToBundleConfig(info.bundleConfig);
                if (forceComponent != null) {
                    // An override needs a BundleInfo; when the config had none, an empty one is
                    // created and component becomes its only set field.
                    if (mcPackage.bundleConfig.bundleInfo == null) {
                        mcPackage.bundleConfig.bundleInfo = new MCBundle.BundleInfo();
                    }
                    mcPackage.bundleConfig.bundleInfo.component = forceComponent;
                }
                // The field is read once into a local, so a cancel between the null check and the
                // call cannot cause a null dereference.
                ILaunchCallback callback = mLaunchCallback;
                if (callback != null) {
                    callback.onLaunchSuccess(mcPackage);
                }
            }
        });
    }

    /**
     * Copies only keys that are present; absent ones stay null. A JSONException, e.g. "bundleInfo"
     * not being an object, stops copying there and returns the partly filled config. Its only
     * caller passes a config already checked for null.
     */
    private MCBundle.BundleConfig convertToBundleConfig(JSONObject originBundleConfig) {
        MCBundle.BundleConfig bundleConfig = new MCBundle.BundleConfig();
        try {
            if (originBundleConfig.has("id")) {
                bundleConfig.miniAppId = originBundleConfig.getString("id");
            }
            if (originBundleConfig.has("name")) {
                bundleConfig.name = originBundleConfig.getString("name");
            }
            if (originBundleConfig.has("type")) {
                bundleConfig.type = originBundleConfig.getString("type");
            }
            if (originBundleConfig.has("bundleType")) {
                bundleConfig.bundleType = originBundleConfig.getString("bundleType");
            }
            if (originBundleConfig.has("version")) {
                bundleConfig.version = originBundleConfig.getString("version");
            }
            if (originBundleConfig.has("minContainerVersion")) {
                bundleConfig.minContainerVersion = originBundleConfig.getString("minContainerVersion");
            }
            if (originBundleConfig.has("timestamp")) {
                bundleConfig.timestamp = originBundleConfig.getString("timestamp");
            }
            if (originBundleConfig.has("bundleInfo")) {
                JSONObject jsonBundleInfo = originBundleConfig.getJSONObject("bundleInfo");
                MCBundle.BundleInfo bundleInfo = new MCBundle.BundleInfo();
                if (jsonBundleInfo.has("biz")) {
                    bundleInfo.biz = jsonBundleInfo.getString("biz");
                }
                if (jsonBundleInfo.has("entry")) {
                    bundleInfo.entry = jsonBundleInfo.getString("entry");
                }
                if (jsonBundleInfo.has("component")) {
                    bundleInfo.component = jsonBundleInfo.getString("component");
                }
                bundleConfig.bundleInfo = bundleInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundleConfig;
    }

    /**
     * 包解析完毕
     */
    private void performSuccess(final InstallInfo info) {
        // Requires a non-empty unzip directory. A missing trailing separator is added in place on
        // info, e.g. "/data/x" becomes "/data/x/", so the config path resolves to
        // "/data/x/config.properties".
        if (info == null || TextUtils.isEmpty(info.unzipPackageDir)) {
            return;
        }
        if (!info.unzipPackageDir.endsWith(File.separator)) {
            info.unzipPackageDir = info.unzipPackageDir + File.separator;
        }
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MCBundle.BundleConfig bundleConfig = MCVerifier.readObject(info.unzipPackageDir + "config.properties", MCBundle.BundleConfig.class);
                    MCBundle mcPackage = new MCBundle();
                    // If the read config has no bundleInfo, this throws; the catch below only
                    // logs, and no fail callback is made.
                    bundleConfig.bundleInfo.directory = info.unzipPackageDir;
                    mcPackage.bundleConfig = bundleConfig;
                    // 从安装目录安装 bundle
                    MRNBundleManager.sharedInstance().installBundleFromFile(new File(info.installDir));
                    if (mLaunchCallback != null) {
                        mLaunchCallback.onLaunchSuccess(mcPackage);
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
     * 取消未执行的所有回调
     */
    public void cancel() {
        // Only detaches the callback; the running check, install and worker tasks continue, and
        // their results are discarded.
        mLaunchCallback = null;
    }

    /**
     * Implemented by callers of the Uri launch; exactly one of these methods is called per launch,
     * except when performSuccessMRN returns early on missing info or config.
     */
    public interface ILaunchCallback {
        void onLaunchSuccess(MCBundle info);

        void onLaunchFail(int errorCode, String message);
    }

    /**
     * Result interface used only by requestData.
     */
    private interface IRequestCallback {
        void onSuccess(MCResponseModel body);

        void onFail(String message);
    }

}
