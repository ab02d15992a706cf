/*
 * Applies automated-test settings delivered as Intent string extras and reports page bundle
 * information back to a test service. adbDebug checks each recognised extra on its own. From those
 * extras it writes a debug flag and A/B experiment overrides into storage, saves a per-key debug
 * config file, and remembers a task id in the static envGetLocalMrnBundleList. It also defers
 * bundle download, debug-icon and bundle-locking work until MRNBundleManager reaches the matching
 * initialisation stage. reportPageBundleInfoQA needs the task id set there; it posts the bundles
 * loaded in a React instance over HTTP. Debug configs are serialized files under the cache
 * directory, read by getDebugConfig and rewritten by saveDebugConfig, and progress and errors are
 * logged and, on two app channels, shown as toasts.
 */
package com.meituan.android.mrn.debug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageMigrator;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.update.MRNAutoTestDownloadUtils;
import com.meituan.android.mrn.utils.FloatViewManager;
import com.meituan.android.mrn.utils.IOUtil;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.android.paladin.PaladinResources;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.d;
import rx.schedulers.Schedulers;

public class MRNAutoTestUtils {
    private static final String TAG = "MRNAutoTestUtils";
    /**
     * Both timeouts are only used once, when mClient is first built in reportPageBundleInfoQA.
     */
    private static final int HTTP_CONNECT_TIMEOUT_MS = 60000;
    private static final int HTTP_READ_TIMEOUT_MS = 20000;
    /**
     * Shared HTTP client, created on the first reportPageBundleInfoQA call and reused by every
     * later one.
     */
    private static OkHttpClient mClient;
    /**
     * Task id from the evn_get_local_mrn_bundle_list extra. While it is null or empty,
     * reportPageBundleInfoQA returns without sending anything, and a later Intent carrying the
     * extra replaces it.
     */
    private static String envGetLocalMrnBundleList;

    static {
        PaladinResources.register("a67b5b943cb7cf9cb8824124e7ff1470");
    }

    /**
     * Each block below tests its own extra, so any subset of extras can arrive in one Intent. An
     * exception not caught inside a block skips every block after it and is reported by the catch
     * at the end.
     */
    public static void adbDebug(final Context context, final Intent intent) {
        if (context == null || intent == null) return;
        try {
            if (intent.hasExtra("env_mrnDebug")) {
                final String env_mrnDebug = intent.getStringExtra("env_mrnDebug");
                // Any value other than "1", including an empty extra, stores false, so the same
                // extra also turns the debug kit off.
                MRNCIPStorageCenter.setBoolean(context, "mrn_debug_kit", "1".equals(env_mrnDebug));
            }

            if (intent.hasExtra("env_mrnEvaTest")) {
                final String env_mrnEvaTest = intent.getStringExtra("env_mrnEvaTest");
                // Only "1" switches the check-update environment to test; other values leave it
                // unchanged, and a failure inside is swallowed so the later extras still run.
                if (!TextUtils.isEmpty(env_mrnEvaTest) && Boolean.valueOf("1".equals(env_mrnEvaTest))) {
                    try {
                        MRNBundleEnvironment.setCheckUpdateEnvTest(context);
                    } catch (Throwable thr) {
                        // ignored
                    }
                }
            }

            if (intent.hasExtra("env_abtest")) {
                final String ENV_ABTEST_PREF_NAME = "abtestv2_dev_config_pref";
                final String ENV_ABTEST_SETTING_PREF_NAME = "abtestv2_setting_switcher_pref";
                final Map<String, String> jsonToMap = new HashMap<String, String>();
                String envAbTest = intent.getStringExtra("env_abtest");
                if (!TextUtils.isEmpty(envAbTest)) {
                    // Expected form is name:value pairs joined by commas, e.g. "expA:1,expB:0"
                    // gives {expA=1, expB=0}. A pair without exactly one colon or with an empty
                    // side is skipped, and a repeated name keeps its last value.
                    final String[] envAbtestSplits = envAbTest.split(",");
                    if (envAbtestSplits.length > 0) {
                        for (String abtestPair : envAbtestSplits) {
                            final String[] abTestEntry = abtestPair.split(":");
                            if (abTestEntry.length > 0 && abTestEntry.length == 2) {
                                final String expName = abTestEntry[0];
                                final String isGray = abTestEntry[1];
                                if (!TextUtils.isEmpty(expName) && !TextUtils.isEmpty(isGray)) {
                                    jsonToMap.put(expName, isGray);
                                }
                            }
                        }
                    }
                }
                // Nothing is written when no pair parsed, so an empty or malformed extra leaves
                // the stored overrides as they were.
                if (jsonToMap.size() > 0) {
                    try {
                        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, "mtplatform_status", 1);
                        StorageMigrator storageMigrator = StorageMigrator.create(cipStorageCenter);
                        // The switch is stored as 1 and the overrides as one JSON object, both
                        // under the status channel of the mtplatform_status storage.
                        storageMigrator.put(ENV_ABTEST_SETTING_PREF_NAME, 1, "status");
                        storageMigrator.put(ENV_ABTEST_PREF_NAME, new Gson().toJson(jsonToMap), "status");
                    } catch (JsonParseException e) {
                    }
                }
            }

            if (intent.hasExtra("env_hornDic")) {
                String hornDicFile = intent.getStringExtra("env_hornDic");
                if (!TextUtils.isEmpty(hornDicFile)) {
                    try {
                        // The extra must be a JSON object with exactly one key, e.g.
                        // {"k":{"a":"b"}} saves {"a":"b"} as the customer entry of config k.
                        // Objects with zero or several keys are ignored, and parse errors are only
                        // printed.
                        Map<String, Object> map = new Gson().fromJson(hornDicFile, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map != null && map.size() == 1) {
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                saveDebugConfig(context.getApplicationContext(), entry.getKey(),
                                        new Gson().toJson(entry.getValue()));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // for 获取当前应用内的 bundlName 列表
            if (intent.hasExtra("evn_get_local_mrn_bundle_list")) {
                // Kept in a static field so that later reportPageBundleInfoQA calls in this
                // process can use it.
                envGetLocalMrnBundleList = intent.getStringExtra("evn_get_local_mrn_bundle_list");
            }

            // The raw string reaches MRNAutoTestDownloadUtils.adbDebug only once MRNBundleManager
            // reports business initialization.
            if (intent.hasExtra("env_bundles") && !TextUtils.isEmpty(intent.getStringExtra("env_bundles"))) {
                final String bundleStr = intent.getStringExtra("env_bundles");
                MRNBundleManager.createInstance(context.getApplicationContext())
                        .executeWhenBusinessInitialized(new Runnable() {
                            @Override
                            public void run() {
                                MRNAutoTestDownloadUtils.adbDebug(bundleStr);
                            }
                        });
            }

            //是否全量包拉取下来。true：加调试入口icon，false：不处理。
            if (intent.hasExtra("env_mrn_is_load") && "true".equalsIgnoreCase(intent.getStringExtra("env_mrn_is_load"))) {
                final String envIsLoad = intent.getStringExtra("env_mrn_is_load");

                Log.d(TAG, "自动化测试-全量包拉取后增加 Debug Icon 任务: 条件通过");
                // The float view manager is registered at once, which needs the application
                // context to be an Application; if that cast fails, the outer catch reports it and
                // the lock step below is skipped. The icon task itself waits for business
                // initialization.
                FloatViewManager.getInstance().register((Application) context.getApplicationContext());
                MRNBundleManager.createInstance(context.getApplicationContext())
                        .executeWhenBusinessInitialized(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "自动化测试-全量包拉取后增加 Debug Icon 任务: 启动任务");
                                MRNAutoTestDownloadUtils.startAddDebugIconTask(context);
                            }
                        });
            }

            //自动锁定包
            if (intent.hasExtra("env_lock_mrn_bundle")) {
                // Bundle locking only waits for base initialization. The Intent is captured so
                // runLockMrnBundleTask reads the extra later, inside that callback.
                MRNBundleManager.createInstance(context.getApplicationContext())
                        .executeWhenBaseInitialized(new Runnable() {
                            @Override
                            public void run() {
                                runLockMrnBundleTask(context, intent);
                            }
                        });
            }
        } catch (Exception e) {
            // Logged, and toasted on the two channels that reportError checks.
            reportError(context, TAG, "MRN自动化测试运行失败", e);
        }
    }

    /**
     * 自动锁定 MRN Bundle
     */
    private static void runLockMrnBundleTask(final Context context, final Intent intent) {
        // Expects a JSON object with optional arrays bundle_list_test_env and bundle_list_prod_env
        // of {bundleName, version} items. For example,
        // {"bundle_list_prod_env":[{"bundleName":"a","version":"1.0"}]} locks a at 1.0 against the
        // product server. A missing bundleName or version throws JSONException before any lock is
        // requested.
        try {
            String body = intent.getStringExtra("env_lock_mrn_bundle");
            JSONObject postBody = new JSONObject(body);
            List<Tuple<String, String, Boolean>> clist = new ArrayList<Tuple<String, String, Boolean>>();
            JSONArray list = postBody.optJSONArray("bundle_list_test_env");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject bundle = list.getJSONObject(i);
                    String bundleName = bundle.getString("bundleName");
                    String version = bundle.getString("version");
                    // is production env
                    clist.add(new Tuple<String, String, Boolean>(bundleName, version, false));
                }
            }

            list = postBody.optJSONArray("bundle_list_prod_env");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject bundle = list.getJSONObject(i);
                    String bundleName = bundle.getString("bundleName");
                    String version = bundle.getString("version");
                    // is production env
                    clist.add(new Tuple<String, String, Boolean>(bundleName, version, true));
                }
            }

            Observable<MRNBundle> observable = null;
            for (Tuple<String, String, Boolean> params : clist) {
                // The third value picks the server name passed to lockSpecifiedBundle: true gives
                // "product", false gives "test".
                Observable<MRNBundle> thisObservable = MRNTestUtils.lockSpecifiedBundle(params.first, params.second, params.third ? "product" : "test");
                if (observable == null) {
                    observable = thisObservable;
                } else {
                    observable = observable.e(thisObservable);
                }
            }
            // With both arrays absent or empty the loop never runs, so nothing is subscribed and
            // no report is shown.
            if (observable == null) {
                return;
            }
            // onNext reports each locked bundle by name and version, and onCompleted reports
            // overall success. onError also marks the debug-icon task as failed before reporting.
            observable.b(Schedulers.d()).subscribe(new d<MRNBundle>() {
                @Override
                public void onCompleted() {
                    reportProcess(context, TAG, "自动锁定 bundle 成功");
                }

                @Override
                public void onError(Throwable e) {
                    MRNAutoTestDownloadUtils.addDebugIconTaskFail();
                    reportError(context, TAG, "自动锁定 bundle: fail", e);
                }

                @Override
                public void onNext(MRNBundle mrnBundle) {
                    reportProcess(context, TAG, String.format("自动锁定 bundle 成功：%s(%s)", mrnBundle.name, mrnBundle.version));
                }
            });
        } catch (JSONException e) {
            // Malformed JSON or a missing required field ends here, and no lock request has been
            // issued.
            reportError(context, TAG, "自动锁定 bundle: fail 格式错误", e);
        }
    }

    /**
     * Always logs at debug level. A short toast is shown only on the two listed channels, and it
     * is posted to the main looper so that callers on subscriber threads can use this method.
     */
    private static void reportProcess(final Context context, final String tag, final String message) {
        Log.d(tag, message);
        //仅对内部测试渠道显示
        if ("meituaninternaltest".equals(AppProvider.instance().getChannel())
                || "Android".equals(AppProvider.instance().getChannel())) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), String.format("%s: %s", tag, message), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Follows the same channel rule as reportProcess. The long toast puts the throwable's message
     * in parentheses after the text, so error must not be null: its message is read inside the
     * posted runnable.
     */
    private static void reportError(final Context context, final String tag, final String message, final Throwable error) {
        Log.e(tag, message, error);
        //仅对内部测试渠道显示
        if ("meituaninternaltest".equals(AppProvider.instance().getChannel())
                || "Android".equals(AppProvider.instance().getChannel())) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String displayDetail = String.format("%s (%s)", message, error.getMessage());
                    Toast.makeText(context.getApplicationContext(), String.format("%s: %s", tag, displayDetail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reads the stored config for the key and sets its customer entry to the JSON with every space
     * and newline removed, so {"a": "b c"} becomes {"a":"bc"}. It then writes the whole map to the
     * hornTest file. Nothing is saved for a null key; a key outside the cache folder gets an empty
     * map here and is then refused by cacheDebugConfig.
     */
    public static void saveDebugConfig(Context context, String horn, String json) {
        final Map<String, String> map = getDebugConfig(context, horn);
        if (map != null) {
            map.put("customer", json.replaceAll(" ", "").replaceAll("\n", ""));
            cacheDebugConfig(context, map, horn);
        }
    }

    /**
     * Returns null only for a null key; otherwise it returns a possibly empty map, because
     * obtainConfigFromDebugFile swallows its own read errors.
     */
    public static Map<String, String> getDebugConfig(Context context, @NonNull String horn) {
        if (horn == null) return null;
        Map<String, String> configMap;
        try {
            configMap = obtainConfigFromDebugFile(context, horn);
        } catch (Exception e) {
            configMap = null;
            e.printStackTrace();
        }

        return configMap;
    }

    /**
     * Reads the layout cacheDebugConfig writes: a UTF version string, which is skipped, an int
     * count n, then n key and value String objects in turn. A null context, empty key, absent file
     * or read error yields an empty map, or a partly filled one if the error came mid-file.
     */
    private static Map<String, String> obtainConfigFromDebugFile(Context context, String horn) {
        if (context == null) return new HashMap<>();
        if (TextUtils.isEmpty(horn)) return new HashMap<>();
        ObjectInputStream inputStream = null;
        FileInputStream fileStream = null;
        Map<String, String> tmpConfigMap = new HashMap<>();
        try {
            final File debugConfigFile = getDebugConfigFile(context, horn);
            if (!debugConfigFile.exists()) return new HashMap<>();
            fileStream = new FileInputStream(debugConfigFile);
            inputStream = new ObjectInputStream(fileStream);
            inputStream.readUTF();
            int size = inputStream.readInt();
            // Runs size times, reading a key and then its value on each pass; a zero or negative
            // count reads nothing.
            for (int i = 0; i < size * 2; i += 2) {
                tmpConfigMap.put((String) inputStream.readObject(), (String) inputStream.readObject());
            }
        } catch (Throwable thr) {
        } finally {
            IOUtil.closeQuietly(inputStream);
            IOUtil.closeQuietly(fileStream);
        }

        return tmpConfigMap;
    }

    /**
     * Prefers the hornTest copy written by cacheDebugConfig and otherwise returns the path under
     * the horn folder, even when that file does not exist. For each folder, a key whose canonical
     * path resolves outside it throws IllegalArgumentException.
     */
    private static File getDebugConfigFile(Context context, String horn) {
        File testDir = new File(context.getCacheDir() + "/hornTest");
        File configFile = new File(testDir, "final_horn_config_" + horn);
        if (!isInsideDir(testDir, configFile)) {
            throw new IllegalArgumentException("invalid horn name: " + horn);
        }
        if (configFile.exists()) {
            return configFile;
        }
        File hornDir = new File(context.getCacheDir() + "/horn");
        configFile = new File(hornDir, "final_horn_config_" + horn);
        if (!isInsideDir(hornDir, configFile)) {
            throw new IllegalArgumentException("invalid horn name: " + horn);
        }
        return configFile;
    }

    /**
     * Canonical paths resolve .. segments and symbolic links first. The trailing separator keeps a
     * sibling such as hornTestX from matching hornTest, and a canonicalisation failure counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Writes only under hornTest, so the saved copy is found first by the next getDebugConfigFile
     * lookup. The old file is deleted and recreated, then filled with the version name, the entry
     * count and each key and value. Errors are only printed and may leave a partial file.
     */
    private static void cacheDebugConfig(Context context, @Nullable Map<String, String> cacheData, String horn) {
        ObjectOutputStream outputStream = null;

        try {
            if (TextUtils.isEmpty(horn)) return;
            if (cacheData == null) return;
            File debugConfigDir = new File(context.getCacheDir() + "/hornTest");
            File debugConfigFile = new File(debugConfigDir, "final_horn_config_" + horn);
            if (!isInsideDir(debugConfigDir, debugConfigFile)) return;
            if (debugConfigFile.exists()) {
                debugConfigFile.delete();
            }
            // Creates the hornTest folder on first use; createNewFile needs it to exist.
            debugConfigFile.getParentFile().mkdirs();
            debugConfigFile.createNewFile();
            outputStream = new ObjectOutputStream(new FileOutputStream(debugConfigFile));
            outputStream.writeUTF(getVersionName(context));
            outputStream.writeInt(cacheData.size());
            for (Map.Entry<String, String> entry : cacheData.entrySet()) {
                outputStream.writeObject(entry.getKey());
                outputStream.writeObject(entry.getValue());
            }
            outputStream.flush();
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable ex) {

            }
        }
    }

    /**
     * Gives an empty string when context is null or the package info can't be read; readers skip
     * this value anyway.
     */
    private static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Throwable th) {
        }
        return verName;
    }

    /**
     * 将 RN 页面的 bundle 信息回传给 QA
     */
    public synchronized static void reportPageBundleInfoQA(ReactInstanceManager instanceManager) {
        // 线上环境不提供
        if (Environments.APP_ONLINE) return;
        // Needs a task id from an earlier adbDebug Intent; without one, or without an instance
        // manager, no request is made.
        if (instanceManager == null || TextUtils.isEmpty(envGetLocalMrnBundleList)) return;

        // Built once and kept in the static field; the method is synchronized on the class, so
        // concurrent first calls can't build two clients.
        if (mClient == null) {
            mClient = new OkHttpClient();
            mClient.a(HTTP_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            mClient.b(HTTP_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            mClient.c(0, TimeUnit.MILLISECONDS);
        }

        try {
            JSONObject postBody = new JSONObject();
            postBody.put("task_id", envGetLocalMrnBundleList);
            JSONArray bundleArray = new JSONArray();

            // Loaders are only read when a React context exists and its catalyst instance is a
            // CatalystInstanceImpl; otherwise an empty bundles array is still posted with the task
            // id.
            if (instanceManager.getCurrentReactContext() != null && instanceManager.getCurrentReactContext().getCatalystInstance() instanceof CatalystInstanceImpl) {
                CatalystInstanceImpl instance = (CatalystInstanceImpl) instanceManager.getCurrentReactContext().getCatalystInstance();
                List<JSBundleLoader> jsBundleLoaders = ReflectUtil.getJsBundleLoaders(instance);
                if (jsBundleLoaders != null && jsBundleLoaders.size() > 0) {
                    for (JSBundleLoader jsBundleLoader : jsBundleLoaders) {
                        String bundlePath = jsBundleLoader.getBundleSourceURL();
                        // 路径形如 .../mrn/assets/<bundleName>_<version>/index.js
                        String bundleStr = bundlePath.split("mrn/assets/")[1].split("/index.js")[0];
                        // Splits at the last underscore so names may contain underscores, e.g.
                        // foo_bar_1.2.3 gives name foo_bar and version 1.2.3. A path without
                        // mrn/assets/ or without any underscore throws, and the catch below drops
                        // the whole report.
                        int index = bundleStr.lastIndexOf("_");
                        String bundleName = bundleStr.substring(0, index);
                        String bundleVersion = bundleStr.substring(index + 1);
                        JSONObject bundle = new JSONObject();
                        bundle.put("bundleName", bundleName);
                        bundle.put("bundleVersion", bundleVersion);
                        bundleArray.put(bundle);
                    }
                }
            }

            postBody.put("bundles", bundleArray);

            // The body is {"task_id": ..., "bundles": [{"bundleName": ..., "bundleVersion": ...}]}
            // sent as application/json.
            Request request = new Request.Builder()
                    .a("http://203.0.113.10:8001/callbackBundleList")
                    .a(RequestBody.create(MediaType.parse("application/json"), postBody.toString()))
                    .build();

            // Sent asynchronously. Failures are ignored and the response body is closed unread, so
            // the caller never learns the outcome.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        response.body().close();
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one lock request: bundle name, version, and whether it targets the product server.
     */
    private static class Tuple<X, Y, Z> {
        public X first;
        public Y second;
        public Z third;

        public Tuple(X x, Y y, Z z) {
            this.first = x;
            this.second = y;
            this.third = z;
        }
    }
}
