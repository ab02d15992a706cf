/*
 * Wraps the MRN engine to check for and fetch a mini app's bundle. Each public method first turns
 * its id argument into an MRN bundle name with CommonUtils.convertToBundleName, which adds the
 * rn_mc_ prefix, then calls the MRN manager or updater. The download result reaches
 * IDownloadCallback only at the end: success after unzipping, with the unzip directory's path, or
 * failure with code 611 for a download error and 612 for an unzip error.
 */
package com.meituan.doraemon.sdk.update;

import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.install.IDownloadCallback;
import com.meituan.doraemon.sdk.update.bean.UpdateInfo;
import com.meituan.doraemon.sdk.utils.CommonUtils;

import java.io.File;

/**
 * 检查MRN小程序最新版本
 * 获取小程序下载链接等版本信息
 *
 */
public class MCUpdateManager {

    static {
        b.a("28bb73297640a74484ff28842c8126ad");
    }

    /**
     * 查询小程序是否有新资源
     *
     * @param miniAppId
     */
    public static boolean checkUpdateMRN(String miniAppId) {
        // For example, id "42" is checked as bundle "rn_mc_42".
        return MRNManager.checkHasNewVersion(CommonUtils.convertToBundleName(miniAppId));
    }

    private static void checkUpdate(String miniAppId, String mrnVersion, String rnCommonVersion, String cpCode, String reactId, ICheckUpdateCallback checkUpdateCallback) {

    }

    //下载并解压小程序的MRN包
    public static void downloadPackageMRN(String bundleName, final IDownloadCallback downloadCallback) {
        // The argument also goes through convertToBundleName, so it is prefixed with rn_mc_ before
        // it reaches the updater.
        MRNUpdater.getShareInstance().updateSingleBundle(CommonUtils.convertToBundleName(bundleName), true, new MRNDownloadListener() {
            @Override
            public void onStartDownload(String bundleName, String version, String url) {

            }

            // A finished download is not reported here; the caller hears of success only after
            // unzipping.
            @Override
            public void onDownloadSuccess(String bundleName, String version, File downloadFile, String hashValue, MRNUrlModel model) {

            }

            @Override
            public void onDownloadFail(String bundleName, String version, String reason, MRNUrlModel model) {
                // The callback may be null, in which case failures are silently ignored.
                if (null != downloadCallback) {
                    downloadCallback.onDownloadFail(611, "下载错误");
                }

            }

            @Override
            public void unZipSuccess(String bundleName, String version, File unzipDir) {
                if (null != downloadCallback) {
                    downloadCallback.onDownloadSuccess(unzipDir.getAbsolutePath());
                }

            }

            @Override
            public void unZipFail(String bundleName, String version, String unzipMsg) {
                if (null != downloadCallback) {
                    downloadCallback.onDownloadFail(612, "解压错误");
                }
            }
        });
    }

    private static void downloadPackage(String downloadURL, String md5, String savePath, IDownloadCallback downloadCallback) {

    }


    private static void sendUpdateInfo(UpdateInfo updateInfo) {
    }


}
