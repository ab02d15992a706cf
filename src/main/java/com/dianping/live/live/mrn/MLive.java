/*
 * Loads the streaming SDK's native libraries from a downloaded archive. init asks
 * MLiveDownloadUtils to fetch the files and calls unzipAndLoadSo once the callback reports two
 * downloads. checkMLiveReady calls unzipAndLoadSo directly, for files already on disk.
 * unzipAndLoadSo unpacks the archive into the download directory, checks for three .so files and
 * passes that directory to TXLiveBase.setLibraryPath. The static initSuccess flag is shared by all
 * three paths, and each returns early once it is set. Codes sent to callbacks: 100 from init when
 * already loaded, 200 after loading, 201 for unpack or file-check failure, 202 for a failed
 * download.
 */
package com.dianping.live.live.mrn;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.live.live.utils.MLiveBase;
import com.dianping.live.live.utils.MLiveDownloadUtils;
import com.dianping.live.live.utils.MLiveLogan;
import com.dianping.util.ZipUtils;
import com.meituan.android.paladin.b;
import com.tencent.rtmp.TXLiveBase;

import java.io.File;

public class MLive extends MLiveBase {

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still build
     * only one instance.
     */
    static MLive mLive;
    /**
     * Becomes true only in unzipAndLoadSo, after the library path is set, and is never reset to
     * false.
     */
    static Boolean initSuccess;

    static {
        b.a("56385792fa82ba37288ece0f73251d27");
        initSuccess = false;
    }

    public synchronized static MLive getInstance() {
        if (mLive == null) {
            mLive = new MLive();
        }
        return mLive;
    }

    @Override
    public boolean checkMLiveReady(Context context) {
        if (initSuccess) {
            return true;
        }
        // Loads from files already on disk without a callback and never starts a download, so it
        // returns false until something has been downloaded.
        return unzipAndLoadSo(context, null);
    }

    @Override
    public void init(Context context, MLiveInitStatusCallback mLiveInitStatusCallback) {
        if (initSuccess) {
            mLiveInitStatusCallback.initSuccess(100);
            return;
        }

        MLiveDownloadUtils.init(context, new MLiveDownloadUtils.MLiveDownloadCallback() {
            @Override
            public void onDownloadSuccess(int downloadSOCount, String filePath) {
                // checkMLiveReady may have finished loading while the download ran, so success is
                // reported without unpacking again.
                if (initSuccess) {
                    mLiveInitStatusCallback.initSuccess(100);
                    return;
                }
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }

                // Only a count of two starts unpacking. Other counts, and an empty path, return
                // without calling the callback.
                if (2 == downloadSOCount) {
                    unzipAndLoadSo(context, mLiveInitStatusCallback);
                }
            }

            @Override
            public void onDownloadFailed(int downloadSOCount, String filePath) {
                mLiveInitStatusCallback.initFailed(202);
                MLiveLogan.loganWrite("MLive_Loganso init: DownloadFailed");
                MLiveLogan.loganSend(context);
                NovaCodeLog.e(MLive.class, "so init", "DownloadFailed");
            }
        });
    }

    /**
     * Returns true when the libraries are loaded; a null callback is accepted at every step. If
     * the archive file does not exist it returns false without calling the callback. Synchronized
     * so checkMLiveReady and the download callback cannot unpack into the same directory at once.
     */
    private synchronized boolean unzipAndLoadSo(Context context, MLiveInitStatusCallback mLiveInitStatusCallback) {
        if (initSuccess) {
            if (mLiveInitStatusCallback != null) {
                mLiveInitStatusCallback.initSuccess(200);
            }
            return true;
        }
        File downloadFile = new File(MLiveDownloadUtils.getDownloadFileInfo(context));
        if (downloadFile.exists()) {
            File unzipResult = new File(MLiveDownloadUtils.getDownloadDir(context));
            File[] files = unzipResult.listFiles();
            // unzip when only the archive is present or some so files are missing
            if (files != null && (files.length == 1 || !isSoFileAllExists(context))) {
                try {
                    ZipUtils.unzipFile(downloadFile, unzipResult);
                    files = unzipResult.listFiles();
                } catch (Exception e) {
                    if (mLiveInitStatusCallback != null) {
                        mLiveInitStatusCallback.initFailed(201);
                    }
                    e.printStackTrace();
                    MLiveLogan.loganWrite("MLive_Loganso init: UnzipFile Exception");
                    MLiveLogan.loganSend(context);
                    String exceptionMessage = e.getMessage();
                    NovaCodeLog.e(MLive.class, "so init", "UnzipFailed:" + exceptionMessage);
                    return false;
                }
            }
            // More than three entries are required, so four pass and three fail. The libraries are
            // then checked by name, because the count alone does not show which files are present.
            if (files != null && files.length > 3 && !initSuccess) {
                if (!isSoFileAllExists(context)) {
                    if (mLiveInitStatusCallback != null) {
                        mLiveInitStatusCallback.initFailed(201);
                    }
                    return false;
                }
                // The path is set before initSuccess, so no caller sees success before the SDK has
                // a directory to load from.
                TXLiveBase.setLibraryPath(MLiveDownloadUtils.getDownloadDir(context));
                initSuccess = true;
                if (mLiveInitStatusCallback != null) {
                    mLiveInitStatusCallback.initSuccess(200);
                }
                return true;
            }
            // Reached when the listing is null or holds three or fewer entries.
            if (mLiveInitStatusCallback != null) {
                mLiveInitStatusCallback.initFailed(201);
            }
        }
        return false;
    }

    private boolean isSoFileAllExists(Context context) {
        return isSoFileExists(context, "/libliteavsdk.so") &&
                isSoFileExists(context, "/libtraeimp-rtmp.so") &&
                isSoFileExists(context, "/libtxffmpeg.so");
    }

    private boolean isSoFileExists(Context context, String SoFileName) {
        // File names begin with a slash because they are appended straight to the directory
        // string.
        return (new File(MLiveDownloadUtils.getDownloadDir(context) + SoFileName)).exists();
    }
}
