/*
 * Supplies a bundle by name to a caller-provided listener, either straight from the local bundle
 * manager or after an update through MRNUpdater. fetchBundle chooses the path: a forced update, or
 * a local bundle that fails the bundle-and-dependency check, starts a single-bundle update whose
 * callbacks arrive on blockListener. That listener reports success only after unzipping,
 * installing the bundle if the manager does not know it yet and checking it again. The downloaded
 * flag is therefore true only on this path.
 */
package com.meituan.android.mrn.engine;

import android.text.TextUtils;

import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.paladin.b;

import java.io.File;

public class MRNDelegateBundleProvider {
    private String bundleName;
    private OnBundleLoadFinishListener listener;

    static {
        b.a("0099ff1ae878d1d4ed97f86513850be8");
    }

    public interface OnBundleLoadFinishListener {
        void onFetchBundleSuc(MRNBundle bundle, boolean downloaded); //downloaded:是否是下载完成的

        void onFetchBundleFail(String errorMsg);
    }

    public MRNDelegateBundleProvider(String bundleName, OnBundleLoadFinishListener listener) {
        this.bundleName = bundleName;
        this.listener = listener;
    }

    public void fetchBundle(boolean forceUpdate) {
        // With no listener nothing could be reported, so no lookup or download starts.
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(bundleName)) {
            listener.onFetchBundleFail("bundleName is empty");
            return;
        }
        MRNBundleManager bundleManager = MRNBundleManager.sharedInstance();
        if (forceUpdate) {
            MRNUpdater.getShareInstance().updateSingleBundle(bundleName, true, blockListener);
        } else {
            MRNBundle bundle = bundleManager.getBundle(bundleName);
            if (MRNBundleUtils.checkBundleAndDependency(bundle)) { //如果本地有bundle直接返回
                listener.onFetchBundleSuc(bundle, false);
            } else {//本地没有bundle
                MRNUpdater.getShareInstance().updateSingleBundle(bundleName, false, blockListener);
            }
        }
    }


    /**
     * Start and download-success events are ignored; the caller hears of success only from
     * unZipSuccess, once the files are unpacked.
     */
    private MRNDownloadListener blockListener = new MRNDownloadListener() {
        @Override
        public void onStartDownload(String taskKey, String version, String md5) {

        }

        @Override
        public void onDownloadSuccess(String taskKey, String version, File downloadFile, String oldVersion, MRNUrlModel urlInfo) {

        }

        @Override
        public void onDownloadFail(String taskKey, String version, String error, MRNUrlModel urlInfo) {
            listener.onFetchBundleFail("downloadFail " + taskKey + " " + error);
        }

        @Override
        public void unZipSuccess(String taskKey, String version, File zipSrcDir) {
            MRNBundle localBundle = MRNBundleManager.sharedInstance().getBundle(taskKey, version);
            if (localBundle == null) { //首次下载完成时，此时bundle信息不存在,需要手动populate一下
                // The unpacked bundle sits in a folder named key_version inside the unzip
                // directory, so key rn_a_b with version 1.2 gives rn_a_b_1.2.
                File bundleDir = new File(zipSrcDir, taskKey + "_" + version);
                MRNBundleManager.sharedInstance().installBundleFromFile(bundleDir);
            }
            // The bundle is read again after the install so that the check sees the newly
            // populated entry.
            MRNBundle bundle = MRNBundleManager.sharedInstance().getBundle(taskKey, version);
            if (MRNBundleUtils.checkBundleAndDependency(bundle)) {
                listener.onFetchBundleSuc(bundle, true);
            } else {
                listener.onFetchBundleFail("check bundle fail");
            }
        }

        @Override
        public void unZipFail(String taskKey, String version, String error) {
            // Unlike a download failure, this passes on only the key and not the unzip error text.
            listener.onFetchBundleFail("unZipFail " + taskKey);
        }
    };
}
