/*
 * Downloads a remote collect archive into a per-process storage file and passes it on once it is
 * written. needUpdateZip compares two timestamps from the config SharedPreferences and checks the
 * local file length to decide whether a fetch is due. fetchRemoteZipFile uses the Retrofit path
 * when MtRetrofitFactory reports it valid, and otherwise a plain OkHttp request; both paths stream
 * the body into the file from getRemoteZipFile. A response whose Content-Type contains
 * application/json is treated as "not configured", and nothing is written. Only a non-empty file
 * left by a successful download is handed to MegrezNativeLibManager.onNewZipDownloaded.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.cipstorage.s;
import com.meituan.android.common.locate.megrez.MegrezNativeLibManager;
import com.meituan.android.common.locate.provider.LocateSdkVersionProvider;
import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.remote.IJarDownloadApi;
import com.meituan.android.common.locate.remote.MtRetrofitFactory;
import com.meituan.android.common.locate.util.CIPStorageCenterFileAdapter;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CollectorJarDownloader {

    public static final String TAG = "CollectorJarDownloader ";
    
    public static final String COLLECT_JAR_SUFFIX_NAME = ".jar";
    public static final String COLLECT_JAR_NAME   = "collectReport";

    /**
     * Fallback that createDownloadUrl uses when the "repo_url_new" preference is empty.
     */
    private static final String DOWNLOAD_JAR_URL = "https://api.example/download/locatejar";
    /**
     * retrofit 代理类
     */
    private static IJarDownloadApi retrofitJarDownloadApi;

    static {
        b.a("9c1cea4b50c738582ada161e44eeb0d5");
    }

    /**
     * 判断采集zip包是否需要更新
     *
     * @param context 上下文
     * @return 是否需要更新
     */
    public static boolean needUpdateZip(Context context) {
        SharedPreferences settings = ConfigCenter.getConfigSharePreference(context);

        long queryTime = settings.getLong("last_update_time", 0);
        long updateTime = settings.getLong("update_time", 0);
        boolean needUpdate = false;

        File remoteFile = getRemoteZipFile(context);
        // An update is due when the file is missing or empty (length() gives 0 for a missing file)
        // or the stored last_update_time is older than update_time. For example, 100 and 200 give
        // true, while both unset (0 and 0) with a non-empty file give false.
        if (remoteFile.length() == 0 || queryTime < updateTime) {
            needUpdate = true;
            LogUtils.d(TAG + getRemoteZipFile(context).length() + " lastJarUpdateTime: " + queryTime + " updateTime: " + updateTime);
        }
        return needUpdate;
    }

    /**
     * 下载采集zip包
     *
     * @param context
     * @return 是否成功下载
     */
    public static boolean fetchRemoteZipFile(Context context) {
        if (context == null) {
            return false;
        }
        LogUtils.d("CollectorJarDownloader start fetchRemoteZipFile");
        boolean ok = false;
        // Any throwable from either path, including an I/O or write failure, is logged and counts
        // as a failed download.
        try {
            if (MtRetrofitFactory.isValid()) {
                ok = downloadNewJarByRetrofit(context);
            } else {
                ok = downloadNewJarByClient(context);
            }
        } catch (Throwable ex) {
            LogUtils.log(ex);
        }

        if (!ok) {
            return false;
        }

        // Checked on disk because a write that raises nothing can still leave an empty file, as
        // with a 200 response that has an empty body.
        File zipFile = getRemoteZipFile(context);
        if (!zipFile.exists() || zipFile.length() == 0) {
            return false;
        }

        MegrezNativeLibManager.onNewZipDownloaded(context, zipFile);

        return true;
    }

    private static boolean downloadNewJarByRetrofit(Context context) {
        // When getMtHttpsRetrofit returns null, the field stays null and the next call tries
        // again.
        if (retrofitJarDownloadApi == null) {
            Retrofit retrofit = MtRetrofitFactory.getMtHttpsRetrofit();
            if (retrofit == null) return false;
            retrofitJarDownloadApi = retrofit.create(IJarDownloadApi.class);
        }
        if (retrofitJarDownloadApi == null) {
            return false;
        }
        LocateSdkVersionProvider provider = LocateSdkVersionProvider.getInstance();
        LogUtils.d(TAG + "downloadNewJarByRetrofit");
        // Sends the same three values that createDownloadUrl adds as query parameters.
        Call<ResponseBody> call = retrofitJarDownloadApi.downloadMegrezJar(provider.getAppPackageName(), provider.getShortSdkVersion(), provider.getAppVersion());
        Response<ResponseBody> response = null;
        try {
            // A thrown exception leaves response null, which returns false below.
            response = call.execute();
        } catch (Throwable t) {
            LogUtils.log(t);
        }
        if (response == null) {
            return false;
        }
        // Only HTTP 200 with a non-JSON content type goes on; other 2xx codes such as 204 also
        // return false.
        if (response.isSuccessful()) {
            if (response.code() == 200) {
                if (isCollectJarNotConfiged(response)) {
                    LogUtils.d(TAG + "not configed,download failed");
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        try {
            // writeResponseDataToFile closes the stream and rethrows write errors as
            // RuntimeException, which is caught here and turned into false.
            writeResponseDataToFile(context, response.body().source());
            LogUtils.d(TAG + "retrofit download ok");
            return true;
        } catch (Throwable t) {
            LogUtils.log(t);
            return false;
        }
    }

    /**
     * Used by the OkHttp path. Any Content-Type containing application/json, for example
     * "application/json; charset=utf-8", marks the backend as having no archive configured.
     */
    private static boolean isCollectJarNotConfiged(okhttp3.Response response) {
        String contentType = response.header("Content-Type");
        if (!TextUtils.isEmpty(contentType) && contentType.contains("application/json")) {
            return true;
        }
        return false;
    }

    /**
     * Scans every header and matches the name without regard to case; the first Content-Type that
     * contains application/json returns true.
     */
    private static boolean isCollectJarNotConfiged(Response<ResponseBody> response) {
        for (Header h : response.headers()) {
            if (h == null) {
                continue;
            }
            if (!"Content-Type".equalsIgnoreCase(h.getName())) {
                continue;
            }
            String c = h.getValue();
            if (!TextUtils.isEmpty(c) && c.contains("application/json")) {
                return true;
            }
        }
        return false;
    }

    private static boolean downloadNewJarByClient(Context context) {
        OkHttpClient httpClient = LocationInfoReporter.getThreadSafeClient();
        if (httpClient == null) {
            LogUtils.d("httpclient null");
            return false;
        }

        try {
            URL url = createDownloadUrl(context);
            LogUtils.d(TAG + "fetch new Jar from " + url.toString());

            // The "parse: false" header and the user info from LocationUtils are added before the
            // request is built.
            Request.Builder builder = new Request.Builder().url(url.toString()).addHeader("parse", "false");
            LocationUtils.addUserInfoInRequestBuilder(builder);
            final Request request = builder.build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                if (isCollectJarNotConfiged(response)) {
                    // 后台未配置
                    response.body().close();
                    return false;
                }
                writeResponseDataToFile(context, response.body().byteStream());
                return true;
            } else {
                LogUtils.d(TAG + "HttpClient return status code is: " + response.code());
                response.body().close();
                return false;
            }
        } catch (Throwable tran) {
            LogUtils.log(CollectorJarDownloader.class, tran);
            return false;
        }
    }

    /**
     * 生成下载地址对应的URL
     */
    private static URL createDownloadUrl(Context context) {
        SharedPreferences sp = ConfigCenter.getConfigSharePreference(context);
        // The stored value replaces the built-in URL only when it is non-empty.
        String remote_repo_url = sp.getString("repo_url_new", "");
        if (TextUtils.isEmpty(remote_repo_url)) {
            remote_repo_url = DOWNLOAD_JAR_URL;
        }
        // Query parameters are appended after any query the base URL already carries.
        Uri.Builder builder = Uri.parse(remote_repo_url).buildUpon();

        LocateSdkVersionProvider provider = LocateSdkVersionProvider.getInstance();

        builder.appendQueryParameter("appPackageName", provider.getAppPackageName());
        builder.appendQueryParameter("locationSDKVersion", provider.getShortSdkVersion());
        builder.appendQueryParameter("appVersion", provider.getAppVersion());

        URL url = null;
        try {
            // A malformed URL is logged and null is returned; in downloadNewJarByClient the
            // following url.toString() then throws, and that is caught there and reported as
            // failure.
            url = new URL(builder.build().toString());
        } catch (Exception e) {
            LogUtils.d("Create download URL error");
        }
        return url;
    }

    /**
     * Copies the stream into the collect file in 4096-byte chunks, replacing any earlier content.
     * Both streams are closed on every path, and any exception is logged and rethrown as
     * RuntimeException.
     */
    private static void writeResponseDataToFile(Context context, final InputStream in) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getRemoteZipFile(context));
            int bytesRead = -1;
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            // On success these closes run first; the second closes in finally swallow any
            // exception.
            out.close();
            in.close();
        } catch (Exception e) {
            LogUtils.d("Write Jar to file error");
            throw new RuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * 远程下载Collect Jar存储路径
     *
     * @param context
     * @return
     */
    public static File getRemoteZipFile(Context context) {
        // Resolves to collectReport.jar inside the per-process output directory, creating that
        // directory when it is missing.
        return getFileObj(context, COLLECT_JAR_NAME, COLLECT_JAR_SUFFIX_NAME);
    }

    /**
     * Joins name and suffix under the output directory, so ("collectReport", ".jar") gives
     * collectReport.jar.
     */
    public static File getFileObj(Context context, String fileName, String fileSuffixName) {
        File dir = new File(getOutputDirPath(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName + fileSuffixName);
    }

    public static String getOutputDirPath(Context context) {
        StringBuilder sb = new StringBuilder();
        ProcessInfoProvider processInfoProvider = ProcessInfoProvider.getInstance(context);
        // Including the process name gives each process its own directory; a process name X yields
        // the relative path "/repo/report/X/".
        String processName = processInfoProvider.getDirSafeProcessName();
        sb.append("/repo/report/");
        sb.append(processName);
        sb.append("/");
        // The same relative path, channel and p.d go to both calls; only the path of the object
        // returned by m.a is used.
        s.a(context, CIPStorageCenterFileAdapter.CHANNEL, p.d, sb.toString());
        return m.a(context , CIPStorageCenterFileAdapter.CHANNEL, sb.toString(), p.d).getPath();
    }

    /**
     * Builds a debug summary such as "name:collectReport.jar:12 ". It returns "no dir exist" when
     * the directory is absent and an empty string when the directory holds no files.
     */
    public static String getOutputDirInfo(Context context) {
        File f = new File(getOutputDirPath(context));
        if (!f.exists()) {
            return "no dir exist";
        }

        File[] files = f.listFiles();
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            sb.append("name:");
            sb.append(file.getName());
            sb.append(":");
            // Integer division rounds down to whole KiB, so 2047 bytes shows as 1.
            sb.append((file.length() / 1024));
            sb.append(" ");
        }
        return sb.toString();
        
    }
    
}
