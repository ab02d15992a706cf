/*
 * Loads native libraries and other packaged files, either from disk or by fetching their metadata
 * over HTTP and then downloading them. loadFile is the entry point. It loads a library that is
 * already present, and otherwise requests file info, copies the returned download URL and hash
 * into the caller's PkgFileInfo, and hands that object to downloadFile. downloadFile builds a Mega
 * task from the info's verify bits and, for file type 2, may add the download directory to the
 * class loader's library path before loading the result. Progress and outcome reach the caller
 * through DPLoaderCallback, tagged with the phase values 1, 2 and 3.
 */
package com.dianping.dploader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.mega.core.Mega;
import com.dianping.mega.core.MegaTask;
import com.dianping.mega.listener.MegaDownloadListener;
import com.dianping.model.PkgFileInfo;
import com.dianping.model.PkgslimBin;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DPLoader{

    /**
     * The three type constants reuse the callback phase values, so MIX, SO and ASSETS equal 1, 2
     * and 3.
     */
    public static final int DPLOADER_TYPE_MIX = DPLoaderCallback.PHASE_GET_INFO;
    public static final int DPLOADER_TYPE_SO = DPLoaderCallback.PHASE_DOWNLOAD;
    public static final int DPLOADER_TYPE_ASSETS = DPLoaderCallback.PHASE_LOAD_FILE;

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile DPLoader mInstance;

    private Gson mGson = new Gson();
    /**
     * Holds the most recently built download task; each downloadFile call that gets past the Mega
     * check replaces it.
     */
    private MegaTask mMegaTask;

    /**
     * Created lazily by runOnUIThread and bound to the main looper.
     */
    private Handler mHandler;

    private DPLoaderConfig config;

    static {
        b.a("b644bbfefad244b8d5221000331b85d3");
    }

    private DPLoader() {
    }

    public static DPLoader getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (mInstance == null) {
            synchronized (DPLoader.class) {
                if (mInstance == null) {
                    mInstance = new DPLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取SDK配置
     */
    public DPLoaderConfig getConfig() {
        // Created on first use and then kept, so settings made on the returned object are read by
        // later loadFile calls for the app version and beta flag.
        if (config == null) {
            config = new DPLoaderConfig();
        }
        return config;
    }

    /**
     * 根据fileKey获取fileInfo，然后加载文件
     *
     * @param fileInfo 文件信息
     * @param callback 加载回调
     */
    public void loadFile(PkgFileInfo fileInfo, @Nullable final DPLoaderCallback callback) {
        // A missing info object or an empty key fails in the info phase without any network call.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.fileKey)) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_GET_INFO, "empty fileKey");
            }
            return;
        }

        // A library found on disk under either the key or the file name skips the request
        // entirely; loading then prefers the file name when one is set.
        if (hasLocalLibrary(fileInfo.fileKey) || hasLocalLibrary(fileInfo.fileName)) {
            loadSoLibrary(TextUtils.isEmpty(fileInfo.fileName) ? fileInfo.fileKey : fileInfo.fileName, callback);
        }else {
            PkgslimBin pkgslimBin = new PkgslimBin();
            pkgslimBin.filetype = fileInfo.fileType;
            pkgslimBin.filekey = fileInfo.fileKey;
            pkgslimBin.client = fileInfo.client;
            // The per-file app version wins, and the config version is the fallback when the info
            // carries none.
            pkgslimBin.appversion = TextUtils.isEmpty(fileInfo.appVersion) ? getConfig().getAppVersion() : fileInfo.appVersion;
            pkgslimBin.enableBeta = getConfig().isEnableBeta();
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .sslSocketFactory(CommonUtil.getSSLSocketFactory())
                    .hostnameVerifier(CommonUtil.getHostnameVerifier())
                    .build();
            // OkHttp runs enqueued callbacks on its own worker threads, so every result below is
            // posted back through runOnUIThread before reaching the caller.
            httpClient.newCall(pkgslimBin.getRequest()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                    if (callback != null) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoadFailed(DPLoaderCallback.PHASE_GET_INFO, "get fileInfo failed for key " + pkgslimBin.filekey + " : " + e.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.body() == null) {
                        if (callback != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadFailed(DPLoaderCallback.PHASE_GET_INFO, "get fileInfo failed for key " + pkgslimBin.filekey + " : empty result");
                                }
                            });
                        }
                        return;
                    }
                    // The whole body is read into one string here because it is reused in the
                    // success message and in the error messages.
                    final String data = response.body().string();
                    try {
                        final PkgFileInfo fileInfoResult = mGson.fromJson(data, PkgFileInfo.class);
                        if (callback != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadSuccess(DPLoaderCallback.PHASE_GET_INFO, data);
                                }
                            });
                        }
                        // The reply is accepted only when it parses to a non-null object whose key
                        // and type both match the request; for example, a request for type 2
                        // answered with type 1 fails here.
                        if (fileInfoResult == null || !fileInfo.fileKey.equals(fileInfoResult.fileKey) || fileInfo.fileType != fileInfoResult.fileType) {
                            if (callback != null) {
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onLoadFailed(DPLoaderCallback.PHASE_GET_INFO, "resolve fileInfo failed : " + data);
                                    }
                                });
                            }
                            return;
                        }
                        // Only the URL and hash are taken from the reply. They are written into
                        // the caller's own object, which downloadFile then reads.
                        fileInfo.fileDownUrl = fileInfoResult.fileDownUrl;
                        fileInfo.fileHash = fileInfoResult.fileHash;
                        downloadFile(fileInfo, callback);
                    } catch (JsonSyntaxException e) {
                        if (callback != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoadFailed(DPLoaderCallback.PHASE_GET_INFO, "resolve fileInfo failed : " + data + " , " + e.getMessage());
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载SO
     */
    public boolean loadSoLibrary(String soName, @Nullable DPLoaderCallback callback) {
        // Unlike the network path of loadFile, callbacks here run directly on the caller's thread.
        if (TextUtils.isEmpty(soName)) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_LOAD_FILE, "empty soName");
            }
            return false;
        }
        try {
            // The name is reduced to its simple form first, so "libfoo.so" becomes "foo", because
            // System.loadLibrary adds the platform prefix and suffix itself.
            System.loadLibrary(b.b(getSimpleSoName(soName)));
            if (callback != null) {
                callback.onLoadSuccess(DPLoaderCallback.PHASE_LOAD_FILE, soName);
            }
            return true;
        } catch (SecurityException e) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_LOAD_FILE, e.getMessage());
            }
            return false;
        } catch (UnsatisfiedLinkError e) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_LOAD_FILE, e.getMessage());
            }
            return false;
        }
    }

    /**
     * 加载SO
     */
    public boolean loadSoLibraryByPath(String soPath) {
        return loadSoLibraryByPath(soPath, null);
    }

    /**
     * 加载SO
     */
    public boolean loadSoLibraryByPath(String soPath, @Nullable DPLoaderCallback callback) {
        if (TextUtils.isEmpty(soPath)) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_LOAD_FILE, "empty soPath");
            }
            return false;
        }
        try {
            // System.load takes an absolute file path, unlike loadLibrary, which takes a bare
            // name.
            System.load(b.b(soPath));
            if (callback != null) {
                callback.onLoadSuccess(DPLoaderCallback.PHASE_LOAD_FILE, soPath);
            }
            return true;
        } catch (SecurityException e) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_LOAD_FILE, e.getMessage());
            }
            return false;
        } catch (UnsatisfiedLinkError e) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_LOAD_FILE, e.getMessage());
            }
            return false;
        }
    }

    /**
     * 使用Mega下载
     */
    public void downloadFile(@NonNull final PkgFileInfo fileInfo, final DPLoaderCallback callback) {
        // A set Mega.appContext is taken as the sign that Mega was initialised; without it, no
        // task is built.
        if (Mega.appContext == null) {
            if (callback != null) {
                callback.onLoadFailed(DPLoaderCallback.PHASE_DOWNLOAD, "onDownloadFail: " + "Mega not init, Please call Mega.init() first !");
            }
            return;
        }

        // The task's file name falls back to the key when no file name is given, matching the name
        // later used to load the library.
        MegaTask.Builder builder = new MegaTask.Builder(fileInfo.fileDownUrl, TextUtils.isEmpty(fileInfo.fileName) ? fileInfo.fileKey : fileInfo.fileName)
                .verify(fileInfo.verifyMode)
                .mustWifi(fileInfo.mustWifi);
        // bit 0x1: verify with md5
        if ((fileInfo.verifyMode & 1) != 0) {
            // With verifyMode 0x11, both this md5 check and the unzip step below are enabled.
            builder.md5(fileInfo.fileHash);
        }
        // bit 0x10: unzip after download
        if ((fileInfo.verifyMode & 0x10) != 0) {
            builder.unZip();
        }

        // With an empty directory, no dir is passed and the location is left to the builder.
        if (!TextUtils.isEmpty(fileInfo.downloadDir)) {
            builder.dir(fileInfo.downloadDir);
        }
        mMegaTask = builder.build();
        // Listener events go straight to the caller rather than through runOnUIThread, so they
        // arrive on whatever thread Mega uses.
        mMegaTask.exec(new MegaDownloadListener() {
            @Override
            public void onStart(MegaTask task) {
                if (callback != null) {
                    callback.onLoadStatus(DPLoaderCallback.PHASE_DOWNLOAD, "download start");
                }
            }

            @Override
            public void onProcess(MegaTask task, long curLength, long totalLength) {
                if (callback != null) {
                    callback.onDownloadProgress(curLength, totalLength);
                }
            }

            @Override
            public void onVerify(MegaTask task) {
                if (callback != null) {
                    callback.onLoadStatus(DPLoaderCallback.PHASE_DOWNLOAD, "verify start");
                }
            }

            @Override
            public void onFinish(MegaTask task) {
                if (callback != null) {
                    // Success reports the downloaded file path, and listening stops right after,
                    // before any library work begins.
                    callback.onLoadSuccess(DPLoaderCallback.PHASE_DOWNLOAD, task.getDownloadedFilePath());
                }
                task.stopListen();

                // fileType 2: so library
                if (fileInfo.fileType == 2) {
                    if (fileInfo.addLibPath) {
                        boolean libPathAdded = false;
                        String errorMsg = "";
                        try {
                            // The download directory is added to the native search path of this
                            // class's loader, so loadLibrary can later find the file by name.
                            libPathAdded = LibPathUtil.addLibPath(LibPathUtil.getPathList(DPLoader.this.getClass().getClassLoader()), fileInfo.downloadDir);
                            if (!libPathAdded) {
                                errorMsg += "AddLibPath failed : " + "env not inited, please try again later.";
                            }
                        } catch (NoSuchFieldException e) {
                            errorMsg += "AddLibPath failed : " + e.getMessage();
                        } catch (IllegalAccessException e) {
                            errorMsg += "AddLibPath failed : " + e.getMessage();
                        } catch (NoSuchMethodException e) {
                            errorMsg += "AddLibPath failed : " + e.getMessage();
                        } catch (InstantiationException e) {
                            errorMsg += "AddLibPath failed : " + e.getMessage();
                        } catch (InvocationTargetException e) {
                            errorMsg += "AddLibPath failed : " + e.getMessage();
                        } catch (ClassNotFoundException e) {
                            errorMsg += "AddLibPath failed : " + e.getMessage();
                        }
                        // A false result or any of the caught reflection errors ends here with a
                        // load-phase failure, and the library is not loaded.
                        if (!libPathAdded) {
                            if (callback != null) {
                                callback.onLoadFailed(DPLoaderCallback.PHASE_LOAD_FILE, errorMsg);
                            }

                            return;
                        }
                    }

                    // With the path added, the library is loaded by its simple name; otherwise it
                    // is loaded from the absolute downloaded path.
                    if (fileInfo.loadSO) {
                        if (fileInfo.addLibPath) {
                            loadSoLibrary(getSimpleSoName(TextUtils.isEmpty(fileInfo.fileName) ? fileInfo.fileKey : fileInfo.fileName), callback);
                        } else {
                            loadSoLibraryByPath(task.getDownloadedFilePath(), callback);
                        }
                    }
                }
            }

            @Override
            public void onFail(MegaTask task) {
                if (callback != null) {
                    // The task status is appended so the caller can see the code behind the
                    // failure; cancellation below does the same.
                    callback.onLoadFailed(DPLoaderCallback.PHASE_DOWNLOAD, "onDownloadFail: code" + task.getStatus());
                }
                task.stopListen();
            }

            @Override
            public void onCancel(MegaTask task) {
                if (callback != null) {
                    callback.onLoadFailed(DPLoaderCallback.PHASE_DOWNLOAD, "onDownloadCancel: code" + task.getStatus());
                }
                task.stopListen();
            }
        });
    }

    /**
     * Wraps a bare name, so "foo" becomes "libfoo.so". A name with only one of the prefix or the
     * suffix is still wrapped, so "libfoo" becomes "liblibfoo.so".
     */
    public String getFullSoName(String soName) {
        if (!TextUtils.isEmpty(soName) && (!soName.startsWith("lib") || !soName.endsWith(".so"))) {
            soName = "lib" + soName + ".so";
        }
        return soName;
    }

    /**
     * Strips the prefix and suffix only when both are present, so "libfoo.so" gives "foo", while
     * "foo" and "libfoo" come back unchanged, as do empty and null.
     */
    public String getSimpleSoName(String soName) {
        if (!TextUtils.isEmpty(soName) && soName.startsWith("lib") && soName.endsWith(".so")) {
            soName = soName.substring("lib".length(), soName.length() - ".so".length());
        }
        return soName;
    }

    /**
     * Posting to a main-looper handler makes the runnable run on the UI thread, even when called
     * from a network thread.
     */
    private void runOnUIThread(final Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }

    /**
     * Checks up to three places. On API 24 and later, a miss in the private libs directory is
     * replaced by a check in the data directory's lib folder, and the app's native library
     * directory is checked last. A null context or an empty name returns false.
     */
    private boolean hasLocalLibrary(String fileName) {
        if (Mega.appContext == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        String filePath = Mega.appContext.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + fileName;
        File file = new File(filePath);
        if (!file.exists() && Build.VERSION.SDK_INT >= 24) {
            filePath = Mega.appContext.getDataDir().getAbsolutePath() + File.separator + "lib" + File.separator + fileName;
            file = new File(filePath);
        }

        return file.exists() || new File(Mega.appContext.getApplicationInfo().nativeLibraryDir, fileName).exists();
    }
}
