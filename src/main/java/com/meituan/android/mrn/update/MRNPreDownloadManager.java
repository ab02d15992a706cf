/*
 * Pre-downloads React Native bundle archives into app-private storage and prunes older versions of
 * them. startPreDownload first reads the persisted list of installed main bundles. It deletes the
 * directories of non-latest versions and of meta bundles that no latest main bundle references,
 * then rewrites the list. It then posts a check-update request on the IO scheduler and, for each
 * enabled bundle in the reply, enqueues downloads of its meta bundles and the main bundle on the
 * OkHttp client. Each archive is unzipped into bundleDir as name_version, main bundles are
 * appended to the shared bundleList and persisted as JSON, and each outcome is reported to the
 * dashboard.
 */
package com.meituan.android.mrn.update;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.facebook.infer.annotation.Assertions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.mrn.config.MRNPreDownloadConfig;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.utils.BundleUtils;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.android.mrn.utils.RawCallFactory;
import com.meituan.android.mrn.utils.ZipUtil;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton reached through createInstance; the same instance and directories serve
 * every later caller.
 */
public class MRNPreDownloadManager {

    /**
     * Assigned only inside the synchronized createInstance.
     */
    private static volatile MRNPreDownloadManager sInstance;
    /**
     * Downloads allow 60 seconds to connect and 20 seconds between reads; the write timeout of 0
     * set in the constructor means no write limit in OkHttp.
     */
    private static final int HTTP_CONNECT_TIMEOUT_MS = 60000;
    private static final int HTTP_READ_TIMEOUT_MS = 20000;

    static {
        b.a("e6dddeab4fcde756750d979c6a0e3e38");
    }

    /**
     * Only the first call builds the manager, so later calls' contexts are ignored, but a null
     * context still throws. The method is synchronized so two concurrent first calls cannot build
     * two managers.
     */
    public static synchronized MRNPreDownloadManager createInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context argument");
        }
        if (sInstance == null) {
            sInstance = new MRNPreDownloadManager(context);
        }
        return sInstance;
    }

    private Context context;
    private final OkHttpClient mClient;
    private static final String PRE_DOWNLOAD_CIP_NAME = "mrn_predownload";
    private static final String PRE_DOWNLOAD_CIP_KEY = "bundles";
    private static final String PRE_ASSETS_BASE_NAME = "mrn_60/assets";
    private static final String PRE_DOWNLOAD_BASE_NAME = "mrn_60/download";
    private File bundleDir;
    private File downloadDir;
    /**
     * Latest installed main bundles with their meta lists, mirroring the JSON under the bundles
     * key. removeLowVersionBundles replaces it and saveBundleInfo appends to it from download
     * callbacks; it is null until one of them runs.
     */
    private List<SimpleBundle> bundleList;


    private MRNPreDownloadManager(Context context) {
        // Keeps the application context so the singleton does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
        mClient = new OkHttpClient();
        mClient.setConnectTimeout(HTTP_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        mClient.setReadTimeout(HTTP_READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        mClient.setWriteTimeout(0, TimeUnit.MILLISECONDS);
        // Calls enqueued on mClient run through this dispatcher's executor instead of OkHttp's
        // default one.
        mClient.setDispatcher(new Dispatcher(Jarvis.a("MRN-PRE-DOWNLOAD")));
        // Both directories are created with their parents here if they do not exist yet.
        bundleDir = getBundleDir(context);
        downloadDir = getDownloadDir(context);
    }

    /**
     * Each phase has its own try block, so a failure while pruning still lets the update check
     * run; errors are only logged.
     */
    public void startPreDownload() {
        try {
            removeLowVersionBundles(); //先删除老版本包
        } catch (Throwable t) {
            MRNLogan.babel("startPreDownload_remove", t);
        }
        try {
            checkUpdate(); //拉取线上最新包信息，下载最新包
        } catch (Throwable t) {
            t.printStackTrace();
            MRNLogan.babel("startPreDownload", t);
        }
    }

    /**
     * 清理预安装本地依赖的老版本包
     */
    private void removeLowVersionBundles() {
        // Reads the JSON written by saveBundleInfo or by the end of this method; an empty or
        // missing value means there is nothing to prune.
        String jsonStr = CIPStorageCenter.instance(context, PRE_DOWNLOAD_CIP_NAME).getString(PRE_DOWNLOAD_CIP_KEY, (String) null);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        bundleList = new Gson().fromJson(jsonStr, new TypeToken<List<SimpleBundle>>() {
        }.getType());

        if (bundleList == null || bundleList.size() <= 0) {
            return;
        }

        // Keeps one entry per bundle name with the highest version. If compareBundleVersion ranks
        // a later foo 1.0.2 above a stored foo 1.0.1 (result > 0), it replaces it; an equal or
        // lower result is skipped, so among duplicates the first stays.
        Map<String, SimpleBundle> latestBundles = new HashMap<>();
        for (SimpleBundle bundle : bundleList) {
            SimpleBundle maxVerBundle = latestBundles.get(bundle.name);
            if (maxVerBundle != null) {
                int compareResult = BundleUtils.compareBundleVersion(bundle.version, maxVerBundle.version);
                if (compareResult <= 0) {
                    continue;
                }
            }
            latestBundles.put(bundle.name, bundle);
        }
        //这里是最新主包的metaBundle版本信息
        Set<SimpleBundle> latestAllBundles = new HashSet<>();
        for (SimpleBundle bundle : latestBundles.values()) {
            if (bundle.meta != null) {
                latestAllBundles.addAll(bundle.meta);
            }
        }

        // removeAll uses the same name-and-version equality, so every copy of a latest entry
        // leaves the list and only outdated main bundles remain to delete.
        bundleList.removeAll(latestBundles.values());
        //删除老版本主包子包
        for (SimpleBundle bundle : bundleList) {
            // Uses the same bundleDir/name_version layout that needDownload checks.
            File oldMainBundle = new File(bundleDir, bundle.name + "_" + bundle.version);
            MRNBundleManager.deleteBundleDir(oldMainBundle.getPath());
            //只有主包才能有子包
            if (bundle.meta != null && bundle.meta.size() > 0) {
                for (SimpleBundle metaBundle : bundle.meta) {
                    if (!latestAllBundles.contains(metaBundle)) {
                        //不是最新版本的子包，直接删除
                        File oldMetaBundle = new File(bundleDir, metaBundle.name + "_" + metaBundle.version);
                        if (oldMetaBundle.exists()) {
                            MRNBundleManager.deleteBundleDir(oldMetaBundle.getPath());
                        }
                    }
                }
            }
        }
        // The stored list is rewritten with only the latest main bundles, so the next run does not
        // revisit directories already deleted.
        bundleList = new ArrayList<>(latestBundles.values());
        CIPStorageCenter.instance(context, PRE_DOWNLOAD_CIP_NAME).setString(PRE_DOWNLOAD_CIP_KEY, new Gson().toJson(bundleList));
    }

    /**
     * 拉取线上最新包信息
     */
    private void checkUpdate() {
        // Fixed client description. Because of the constructor's parameter order, 2.0.0 goes into
        // mrn_version and the empty string into uuid; the bundle list is sent as null.
        CheckUpdateRequest request = new CheckUpdateRequest("Android", "group", "1000070200",
                "Android", "2.0.0", "", "0.60.5", null);

        String url;
        // Only the exact value test selects the test host; any other value, including null, uses
        // the production host.
        if ("test".equals(MRNBundleEnvironment.getCurrentMrnEnvironment(context))) {
            url = "http://api.test.example/";
        } else {
            url = "https://api.example/";
        }

        // A new Retrofit instance is built on every check. The request is subscribed on the IO
        // scheduler, and errors reach the second action, which only logs them.
        new Retrofit.Builder()
                .baseUrl(url)
                .callFactory(RawCallFactory.getInstance())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ConverterFactory.getInstance())
                .build()
                .create(PreCheckUpdate.class)
                .checkUpdate(0, null, request).subscribeOn(Schedulers.io())
                .subscribe(new Action1<MRNCheckUpdateResponse>() {
                    @Override
                    public void call(MRNCheckUpdateResponse response) {
                        if (response == null || response.body == null || response.body.bundles == null) {
                            return;
                        }
                        // Maps each meta bundle name to versions already queued from this
                        // response, so a meta version shared by several main bundles is downloaded
                        // once.
                        Map<String, List<String>> map = new HashMap<>();
                        for (Bundle bundle : response.body.bundles) {
                            if (bundle == null) {
                                continue;
                            }
                            // Bundles not enabled in MRNPreDownloadConfig are skipped together
                            // with their meta bundles.
                            if (!MRNPreDownloadConfig.isEnablePreDownload(bundle.bundleName)) {
                                continue;
                            }
                            if (bundle.meta != null && bundle.meta.size() > 0) {
                                for (Bundle metaBundle : bundle.meta) {
                                    List<String> vers = map.get(metaBundle.bundleName);
                                    if (vers == null) {
                                        vers = new ArrayList<>();
                                        map.put(metaBundle.bundleName, vers);
                                    }
                                    if (!vers.contains(metaBundle.bundleVersion)) {
                                        //需要从多个bundle中去重一下metaBundle，这里按版本来过滤
                                        downloadBundleFromURL(metaBundle, true);
                                        vers.add(metaBundle.bundleVersion);
                                    }
                                }
                            }
                            // Main bundles are enqueued after their meta bundles, but each
                            // download is asynchronous and completes independently.
                            downloadBundleFromURL(bundle, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MRNLogan.babel("startPreDownload", throwable);
                    }
                });
    }

    /**
     * Bundle包下载
     */
    private void downloadBundleFromURL(final Bundle bundle, final boolean isMetaType) {
        //无bundle，无url或者版本已经下载
        if (bundle == null || TextUtils.isEmpty(bundle.url) || !needDownload(bundle.bundleName, bundle.bundleVersion)) {
            return;
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(bundle.url);

        // enqueue returns at once; the callback runs later on the client's dispatcher.
        final Call downloadBundleFromURLCall = Assertions.assumeNotNull(mClient.newCall(requestBuilder.build()));
        downloadBundleFromURLCall.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                //网络原因失败
                reportDownload(false, bundle);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    //过程被取消
                    if (downloadBundleFromURLCall == null || downloadBundleFromURLCall.isCanceled()
                            || response == null || response.body() == null) {
                        // Closes a body that exists before returning so the connection is
                        // released.
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                        reportDownload(false, bundle);
                        return;
                    }

                    //网络原因失败
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        response.body().close();
                        reportDownload(false, bundle);
                        return;
                    }

                    // The archive is streamed into a uniquely named temp file in downloadDir,
                    // unzipped into bundleDir, and the temp file is then deleted.
                    File downBundleFile = File.createTempFile("mrn_pre", null, downloadDir);
                    BufferedSource source = Okio.buffer(response.body().source());
                    Sink sink = null;
                    try {
                        sink = Okio.sink(downBundleFile);
                        source.readAll(sink);
                        ZipUtil.unzip(downBundleFile, bundleDir);
                        FileUtil.deleteDirectory(downBundleFile);
                        if (!isMetaType) {//只有主包才要存储包信息
                            saveBundleInfo(bundle);
                        }
                        // Success is reported only after unzipping and, for a main bundle, saving
                        // its record.
                        reportDownload(true, bundle);
                    } finally {
                        // Sink, body and source are closed whether or not the copy and unzip
                        // succeeded.
                        if (sink != null) {
                            sink.close();
                        }
                        if (response.body() != null) {
                            response.body().close();
                        }
                        if (source != null) {
                            source.close();
                        }
                    }
                } catch (Throwable t) {
                    // Any exception from the copy, unzip or save ends in a failure report instead
                    // of propagating to OkHttp.
                    reportDownload(false, bundle);
                }
            }
        });
    }

    /**
     * synchronized because several download callbacks may finish at once, and each appends to the
     * shared bundleList before rewriting the stored JSON. The list is persisted even when the
     * bundle was already present.
     */
    private synchronized void saveBundleInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SimpleBundle simpleBundle = new SimpleBundle(bundle.bundleName, bundle.bundleVersion);
        if (bundle.meta != null && bundle.meta.size() > 0) {
            // Meta entries are recorded so a later prune can tell which meta versions this main
            // bundle still needs.
            simpleBundle.meta = new ArrayList<>();
            for (Bundle metaBundle : bundle.meta) {
                SimpleBundle simpleMetaBundle = new SimpleBundle(metaBundle.bundleName, metaBundle.bundleVersion);
                simpleBundle.meta.add(simpleMetaBundle);
            }
        }
        if (bundleList == null) {
            bundleList = new ArrayList<>();
        }
        // contains compares name and version only, so a second save of the same version is not
        // added again even if its meta list differs.
        if (!bundleList.contains(simpleBundle)) {
            bundleList.add(simpleBundle);
        }
        CIPStorageCenter.instance(context, PRE_DOWNLOAD_CIP_NAME).setString(PRE_DOWNLOAD_CIP_KEY, new Gson().toJson(bundleList));
    }

    /**
     * Sends one dashboard value per download attempt, 1 for success and 0 for failure, tagged with
     * bundle name and version.
     */
    private void reportDownload(boolean success, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        MRNDashboard.newInstance()
                .appendBundleName(bundle.bundleName)
                .appendBizWithBundle(bundle.bundleName)
                .appendVersion(bundle.bundleVersion)
                .sendKV("MRNPreDownload", success ? 1f : 0f);
    }

    /**
     * 是否需要下载预安装包
     */
    private boolean needDownload(String bundleName, String version) {
        // A bundle counts as installed only if bundleDir/name_version exists and holds a regular
        // file named index.js; for example, a directory without index.js causes a new download.
        File bundleDir = new File(this.bundleDir, bundleName + "_" + version);
        if (!bundleDir.exists()) {
            return true;
        }
        File indexFile = new File(bundleDir, "index.js");
        if (!indexFile.exists() || !indexFile.isFile()) {
            return true;
        }
        return false;
    }

    //下载策略 开始

    private interface PreCheckUpdate {
        /**
         * Sends the request object as the JSON body with query parameter ci; checkUpdate passes 0
         * for ci and a null map for the extra parameters.
         */
        @POST("appupdate/mrn/checkUpdateV3")
        Observable<MRNCheckUpdateResponse> checkUpdate(@Query("ci") long ci,
                                                       @QueryMap Map<String, String> params,
                                                       @Body CheckUpdateRequest request);
    }

    @Keep
    public class CheckUpdateRequest {
        public String platform;
        public String app;
        public String app_version;
        public String channel;
        public String uuid;
        public String mrn_version;
        public String rnVersion;
        public List<BundleInfo> bundles;

        /**
         * The argument order differs from the field order: the fifth argument is mrn_version and
         * the sixth is uuid.
         */
        public CheckUpdateRequest(String platform, String app, String app_version, String channel, String mrn_version,
                                  String uuid, String rnVersion, List<BundleInfo> bundles) {
            this.platform = platform;
            this.app = app;
            this.app_version = app_version;
            this.channel = channel;
            this.uuid = uuid;
            this.mrn_version = mrn_version;
            this.rnVersion = rnVersion;
            this.bundles = bundles;
        }
    }

    //下载策略 结束

    //assets相关 开始

    private File getBundleDir(Context context) {
        // Unpacked bundles live under the files directory in mrn_60/assets.
        File root = new File(getFilesDir(context), PRE_ASSETS_BASE_NAME);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    private File getDownloadDir(Context context) {
        // Temporary archive files live under the files directory in mrn_60/download.
        File root = new File(getFilesDir(context), PRE_DOWNLOAD_BASE_NAME);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * Prefers Context.getFilesDir. If that is null, it uses an existing files directory under the
     * data dir. Otherwise it falls back to getDir("files"), creating it if needed, and returns
     * null only if that directory cannot be created.
     */
    private File getFilesDir(Context context) {
        File target = null;
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            filesDir = new File(getDataDir(context), "files");
            if (filesDir.exists() && filesDir.isDirectory()) {
                target = filesDir;
            }
        } else {
            target = filesDir;
        }

        if (target == null) {
            target = context.getDir("files", Context.MODE_PRIVATE);
            if (target.exists()) {
                return target;
            }
            if (target.mkdirs()) {
                return target;
            }
            target = null;
        }
        return target;
    }

    private File getDataDir(Context context) {
        // API levels above N call Context.getDataDir; N and lower take the parent of the
        // getDir("files") directory, which is the app's data directory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return context.getDataDir();
        } else {
            return context.getDir("files", Context.MODE_PRIVATE).getParentFile();
        }
    }

    //assets相关 结束

    @Keep
    private static class SimpleBundle {
        String name;
        String version;
        List<SimpleBundle> meta;

        public SimpleBundle(String name, String version) {
            this.name = name;
            this.version = version;
        }

        /**
         * Equality and hashCode use name and version only, ignoring meta, which HashSet lookups,
         * contains and removeAll above depend on.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SimpleBundle that = (SimpleBundle) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return version != null ? version.equals(that.version) : that.version == null;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (version != null ? version.hashCode() : 0);
            return result;
        }
    }

}
