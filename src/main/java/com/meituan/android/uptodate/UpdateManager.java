package com.meituan.android.uptodate;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.cipstorage.k;
import com.meituan.android.uptodate.download.CheckVersionTask;
import com.meituan.android.uptodate.interfac.UpdateInfoListener;
import com.meituan.android.uptodate.interfac.UpdateViewCallback;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.ErrorReporter;
import com.meituan.android.uptodate.util.Md5Utils;
import com.meituan.android.uptodate.util.SignatureUtils;
import com.meituan.android.uptodate.util.ApkPathUtils;
import com.meituan.android.uptodate.util.DownloadedApkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The app update manager: checks the update server for a newer version, downloads its package
 * and hands it to the installer, telling the caller's {@link UpdateViewCallback} each state:
 * 2 downloaded, 3 waiting for the user to confirm, 4 already updating, 8 not downloaded (no
 * Wi-Fi when Wi-Fi is asked for, or a package whose md5 differs), 9 download failed,
 * 12 the package's signature differs.
 */
public class UpdateManager {

    /** The update server's version check. */
    public static final String CHECK_URL = "https://appupdate.example/appupdate/check";

    public static final int STATE_DOWNLOADED = 2;
    public static final int STATE_CONFIRM = 3;
    public static final int STATE_UPDATING = 4;
    public static final int STATE_NOT_DOWNLOADED = 8;
    public static final int STATE_DOWNLOAD_FAILED = 9;
    public static final int STATE_SIGN_FAILED = 12;

    private static final String KEY_DOWNLOADED_VERSION = "downloaded_version";

    private static UpdateManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channel = "uptodate";
    private int mode = 0;
    private UpdateViewCallback callback;
    private VersionInfo versionInfo;
    private String signMd5;
    private int localVersion;
    private volatile boolean downloading;
    private volatile boolean cancelled;

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Asks the update server whether a version newer than versionCode is there for the app; the
     * answer (null when the server has none) goes to the listener on the main thread. A check
     * that fails is reported and not handed on.
     */
    public void checkVersion(long versionCode, String channel, String appName, long userId, long cityId, boolean needOldMd5,
                  Map<String, String> extraParams, final UpdateInfoListener listener) {
        Map<String, String> params = new HashMap<>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("userId", String.valueOf(userId));
        params.put("cityId", String.valueOf(cityId));
        long local = Math.max(localVersion, store().b(KEY_DOWNLOADED_VERSION, 0));
        new CheckVersionTask(context, 0, appName, CHECK_URL, versionCode, channel, local, needOldMd5, params) {
            @Override
            protected void onPostExecute(VersionInfo info) {
                if (info != null && info.exception != null) {
                    ErrorReporter.report(context, String.valueOf(info.exception), 1);
                    return;
                }
                if (listener != null) {
                    listener.onUpdateInfoBack(info);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The store (name and mode) that records the version of the package downloaded last. */
    public UpdateManager setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UpdateManager setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public UpdateManager setCallback(UpdateViewCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts the update to info: its package is already downloaded (2), a download runs (4), or
     * the user is asked first (3). signMd5 is the md5 of the signature a package must carry.
     */
    public void startUpdate(VersionInfo info, String signMd5) {
        this.versionInfo = info;
        this.signMd5 = signMd5;
        if (info == null) {
            return;
        }
        if (downloading) {
            state(STATE_UPDATING, null);
        } else if (DownloadedApkChecker.isDownloaded(context, info.currentVersion)) {
            state(STATE_DOWNLOADED, null);
        } else {
            state(STATE_CONFIRM, null);
        }
    }

    /** Downloads the package of the version being updated to, on a worker thread. */
    public void startDownload(boolean wifiOnly, final String uuid, final boolean checkSign) {
        final VersionInfo info = versionInfo;
        if (info == null || TextUtils.isEmpty(info.appurl)) {
            state(STATE_DOWNLOAD_FAILED, null);
            return;
        }
        if (downloading) {
            state(STATE_UPDATING, null);
            return;
        }
        if (wifiOnly && !onWifi()) {
            state(STATE_NOT_DOWNLOADED, null);
            return;
        }
        downloading = true;
        cancelled = false;
        state(STATE_UPDATING, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(ApkPathUtils.getApkPath(context));
                try {
                    download(info.appurl, uuid, apk);
                    if (cancelled) {
                        apk.delete();
                        return;
                    }
                    if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(Md5Utils.md5File(apk))) {
                        apk.delete();
                        state(STATE_NOT_DOWNLOADED, null);
                        return;
                    }
                    if (checkSign && callback != null && callback.checkSign()
                            && !TextUtils.equals(signMd5, SignatureUtils.getApkSignature(context, apk))) {
                        state(STATE_SIGN_FAILED, null);
                        return;
                    }
                    store().a(KEY_DOWNLOADED_VERSION, info.currentVersion);
                    state(STATE_DOWNLOADED, null);
                } catch (Exception e) {
                    apk.delete();
                    state(STATE_DOWNLOAD_FAILED, e);
                } finally {
                    downloading = false;
                }
            }
        }, "uptodate-download").start();
    }

    /** Hands the downloaded package to the system installer. */
    public void install(Context context) {
        File apk = new File(ApkPathUtils.getApkPath(this.context));
        if (!apk.exists()) {
            throw new IllegalStateException("no package downloaded");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The newest version known from an earlier check; the next check says it has it. */
    public void setLocalVersion(int version) {
        this.localVersion = version;
    }

    /** Forgets the update under way: its version and callback. */
    public void reset() {
        versionInfo = null;
        callback = null;
        signMd5 = null;
    }

    /** Stops a download that runs. */
    public void cancelDownload() {
        cancelled = true;
    }

    private k store() {
        return k.a(context, channel, mode);
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void download(String url, String uuid, File to) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setRequestProperty("uuid", uuid);
            in = connection.getInputStream();
            out = new FileOutputStream(to);
            long total = connection.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                progress(done, total);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }

    private void progress(final long done, final long total) {
        final UpdateViewCallback cb = callback;
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onProgressUpdate(done, total);
                }
            });
        }
    }

    private void state(final int state, final Exception e) {
        final UpdateViewCallback cb = callback;
        final VersionInfo info = versionInfo;
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onViewStateChange(state, info, e);
            }
        });
    }
}
