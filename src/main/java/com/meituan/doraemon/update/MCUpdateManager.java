/*
 * Checks whether an MRN bundle has a newer version and downloads it through MRNUpdater, turning
 * the updater's listener events into IDownloadCallback calls. Success is reported only after
 * unzipping, with the extracted file's absolute path. Download errors map to code 611 and unzip
 * errors to 612. Start and download-success events are ignored.
 */
package com.meituan.doraemon.update;

import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.install.IDownloadCallback;
import com.meituan.doraemon.update.bean.UpdateInfo;
import com.meituan.doraemon.utils.CommonUtils;

import java.io.File;

/**
 * 同步管理类，管理检查更新和下载更新动作
 *
 */
public class MCUpdateManager {

    static {
        b.a("3ab2cff2fc4cd457578533373f5884eb");
    }

    public static boolean checkUpdateMRN(String fullBundleName) {
        return MRNManager.checkHasNewVersion(fullBundleName);
    }

    public static void downloadPackageMRN(String fullBundleName, final IDownloadCallback downloadCallback) {
        // The updater takes the converted bundle name, while checkUpdateMRN passes the full name
        // unchanged.
        String bundleName = CommonUtils.convertToBundleName(fullBundleName);
        MRNUpdater.getShareInstance().updateSingleBundle(bundleName,true, new MRNDownloadListener() {
            @Override
            public void onStartDownload(String s, String s1, String s2) {

            }

            @Override
            public void onDownloadSuccess(String bundleName, String token, File file, String s2, MRNUrlModel mrnUrlModel) {

            }

            @Override
            public void onDownloadFail(String bundleName, String token, String errorMsg, MRNUrlModel model) {
                // A null callback is allowed, and every event is then dropped.
                if (downloadCallback != null) {
                    downloadCallback.onDownloadFail(611, "下载错误");
                }
            }

            @Override
            public void unZipSuccess(String bundleName, String token, File file) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadSuccess(file.getAbsolutePath());
                }
            }

            @Override
            public void unZipFail(String bundleName, String token, String errorMsg) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadFail(612, "解压错误");
                }
            }
        });
    }

    private static void checkUpdate(final String appId, String moduleName, String version, String minSdkVersion, String extra, final ICheckUpdateCallback callback) {
    }

    private static void downloadPackage(String pkgURL, String md5, String appId, final IDownloadCallback callback) {

    }

    private static void sendUpdateInfo(UpdateInfo updateInfo) {

    }

}
