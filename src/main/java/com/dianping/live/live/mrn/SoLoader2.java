/*
 * Makes the live-streaming native libraries available: it downloads a package through
 * LivePackageLoader, unzips it into the download directory when needed, checks that three required
 * .so files exist there, and points TXLiveBase at that directory. The static loaded flag
 * short-circuits every later call once loading succeeds. init loads synchronously from what is
 * already on disk, while initAsync downloads first and then loads, reporting through
 * Listener.onStarted (100 when already loaded, 200 after loading) or onStopped (201 for unzip or
 * load failure, 202 for download failure).
 */
package com.dianping.live.live.mrn;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.live.live.utils.FeatureSwitch;
import com.dianping.live.live.utils.LivePackageLoader;
import com.dianping.live.live.utils.LogUtils2;
import com.dianping.live.live.utils.NetLogInitializer;
import com.dianping.util.ZipUtils;
import com.tencent.rtmp.TXLiveBase;

import java.io.File;

public class SoLoader2 extends FeatureSwitch {
    static SoLoader2 instance;
    /**
     * Set to true only inside the synchronized loadLibraries and never reset; init and initAsync
     * read it without the lock, and loadLibraries checks it again under the lock.
     */
    static Boolean loaded = false;

    static {
        com.meituan.android.paladin.b.a("56385792fa82ba37288ece0f73251d27");
    }

    /**
     * Synchronized, so concurrent first calls all get the same lazily created object.
     */
    public static synchronized SoLoader2 getInstance() {
        if (instance == null) {
            instance = new SoLoader2();
        }
        return instance;
    }

    public boolean init(Context context) {
        if (loaded) return true;
        // With a null listener, loadLibraries reports only through its return value.
        return loadLibraries(context, null);
    }

    public void initAsync(final Context context, final Listener listener) {
        if (loaded) {
            listener.onStarted(100);
            return;
        }
        LivePackageLoader.download(context, new LivePackageLoader.DownloadCallback() {
            @Override
            public void onDownloadSuccess(int diff, String path) {
                // Checked again because another call may have finished loading while the download
                // ran.
                if (loaded) {
                    listener.onStarted(100);
                } else {
                    // An empty path is reported as a download failure; otherwise the libraries
                    // on disk are loaded whatever the diff.
                    if (TextUtils.isEmpty(path)) {
                        listener.onStopped(202);
                        return;
                    }
                    loadLibraries(context, listener);
                }
            }

            @Override
            public void onDownloadFailure(int inCode, String msg) {
                listener.onStopped(202);
                LogUtils2.log("MLive_Loganso init: DownloadFailed");
                NetLogInitializer.initNetLog(context);
                NovaCodeLog.error(SoLoader2.class, "so init", "DownloadFailed");
            }
        });
    }

    //This method must be thread safe
    private synchronized boolean loadLibraries(Context context, Listener listener) {
        if (loaded) {
            if (listener != null) {
                listener.onStarted(200);
            }
            return true;
        }
        // If the package file is absent, nothing is unzipped, no listener method is called and
        // false is returned.
        File pkg = new File(LivePackageLoader.getPackagePath(context));
        if (pkg.exists()) {
            File downDir = new File(LivePackageLoader.getDownloadDir(context));
            File[] files = downDir.listFiles();

            // Unzips when the directory holds a single entry or any required library is missing; a
            // null listing skips unzipping. The directory is listed again afterwards so the count
            // below sees the extracted files.
            if (files != null && (files.length == 1 || !checkLibraries(context))) {
                try {
                    ZipUtils.unzip(pkg, downDir);
                    files = downDir.listFiles();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onStopped(201);
                    }
                    e.printStackTrace();
                    LogUtils2.log("MLive_Loganso init: UnzipFile Exception");
                    NetLogInitializer.initNetLog(context);

                    String msg = e.getMessage();
                    NovaCodeLog.error(SoLoader2.class, "so init", "UnzipFailed:" + msg);

                    return false;
                }
            }

            // Loading needs more than three directory entries; with three or fewer the code falls
            // through to the 201 report below.
            if (files != null && files.length > 3 && !loaded) {
                // Checked again after unzipping, since the extracted files may still lack one of
                // the three libraries.
                if (!checkLibraries(context)) {
                    if (listener != null) {
                        listener.onStopped(201);
                    }
                    return false;
                }

                // loaded is set only after TXLiveBase gets the path, so a failed check never marks
                // the libraries as loaded.
                TXLiveBase.setLibraryPath(LivePackageLoader.getDownloadDir(context));
                loaded = true;

                if (listener != null) {
                    listener.onStarted(200);
                }
                return true;
            }
            if (listener != null) {
                listener.onStopped(201);
            }
        }
        return false;
    }


    /**
     * All three files must exist; the check stops at the first missing one.
     */
    private boolean checkLibraries(Context context) {
        return libraryExists(context, "/libliteavsdk.so") &&
                libraryExists(context, "/libtraeimp-rtmp.so") &&
                libraryExists(context, "/libtxffmpeg.so");
    }

    private boolean libraryExists(Context context, String libName) {
        // libName starts with a slash, so it is appended directly to the download directory path.
        return new File(LivePackageLoader.getDownloadDir(context) + libName).exists();
    }
}
