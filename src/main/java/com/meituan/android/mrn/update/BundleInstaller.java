/*
 * Downloads and installs bundles through BundleService, then moves the unpacked directory under
 * the configured install directory and registers it with MRNBundleManager. installBundle picks a
 * path: skip as already local, apply a patch (DIFF), fetch the whole zip0zip9 archive (WHOLE), or
 * report LEGACY as failed at once. Download callbacks send success into
 * handleBundleInstallSuccess; a failure either falls back from DIFF to WHOLE or becomes a fail
 * event. Zip0Md5Store, shared through its singleton, maps name and version to the zip0 md5 for
 * uninstall and patch reports. Start times kept per bundle key feed the download-time metrics.
 */
package com.meituan.android.mrn.update;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mrn.config.MRNFeatureHornConfig;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.monitor.MRNNetworkMonitor;
import com.meituan.android.mrn.monitor.metrics.MRNMetricsReporter;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.bundle.service.BundleDescriptor;
import com.sankuai.meituan.bundle.service.BundleService;
import com.sankuai.meituan.bundle.service.DownloadOptions;
import com.sankuai.meituan.bundle.service.BundleInitConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each installBundle call with a non-null bundle fires one start event with its chosen type before
 * anything is downloaded, so installStartTimeMap holds a time for the attempt; a DIFF attempt that
 * falls back to WHOLE fires no second start.
 */
public class BundleInstaller {
    /**
     * Passed to the callback's onFailed when moving the unpacked directory into the install
     * directory throws IOException.
     */
    private static final int ERROR_CODE_COPY_FAIL = 100;
    /**
     * Passed to onFailed when MRNBundleManager throws or returns null while registering the moved
     * directory.
     */
    private static final int ERROR_CODE_LOCAL_INSTALL_FAIL = 101;
    private static final String TAG = "MRNBundleInstaller";
    static {
        b.a("e7c6e2f17bd99640be83625aecb92db3");
    }
    /**
     * Supplies the install directory, the download timeout and the checks for whether a bundle
     * needs installing or is already installed.
     */
    private BundleInstallConfig mConfig;
    /**
     * Global listeners told about every bundle; a per-call listener given to installBundle is told
     * in addition to these.
     */
    private List<BundleInstallListener> listeners;
    /**
     * Keyed by Bundle.getUniqueKey(). Written at each start event; removed after a clean-install
     * success that had a positive start time, or after a clean-install failure, and otherwise left
     * in place.
     */
    private HashMap<String, Long> installStartTimeMap;

    /**
     * Exceptions inside the try, including the null-config check, are not rethrown: incremental
     * update is switched off through MRNFeatureHornConfig and the error is logged and reported.
     * Zip0Md5Store receives the context before BundleService.init runs.
     */
    public BundleInstaller(Context context, BundleInstallConfig config) {
        listeners = new ArrayList<>();
        installStartTimeMap = new HashMap<>();
        try {
            if (config == null) {
                throw new IllegalArgumentException("installConfig can't be null");
            }
            mConfig = config;
            Zip0Md5Store.INSTANCE.setContext(context);
            BundleInitConfig initConfig = new BundleInitConfig();
            initConfig.downloadTimeout = mConfig.getDownloadTimeout();
            initConfig.b_3 = true;
            // The same service id 101 is passed to every BundleService call in this class, so
            // delete, download and downloadDiff all act on the service set up here.
            BundleService.init(context, 101, initConfig);
        } catch (Throwable e) {
            MRNFeatureHornConfig.setIncrementalUpdate(false);
            MRNLogan.println(TAG, "初始化失败，整体降级" + e.getMessage());
            MRNLogan.babel("mrn_bundle_initSmartDownload_report_error", e);
        }
    }

    public void addBundleInstallListener(BundleInstallListener listener) {
        listeners.add(listener);
    }

    public void removeBundleInstallListener(BundleInstallListener listener) {
        listeners.remove(listener);
    }

    /**
     * A null bundle is ignored.
     */
    public void uninstallBundle(MRNBundle bundle) {
        if (bundle != null) {
            uninstallBundle(bundle.name, bundle.version);
        }
    }

    /**
     * Removes the stored zip0 md5 for this name and version and, only when one was stored, asks
     * BundleService to delete the archive with that md5. Errors are reported, not thrown, so the
     * failure paths in handleBundleInstallSuccess can call this freely.
     */
    public void uninstallBundle(String bundleName, String bundleVersion) {
        try {
            String md5 = Zip0Md5Store.INSTANCE.removeZip0Md5(bundleName, bundleVersion);
            MRNLogan.println(TAG, String.format("uninstallBundle bundleName: %s, bundleVersion: %s, zip0Md5: %s", bundleName, bundleVersion, md5));
            if (TextUtils.isEmpty(md5)) {
                return;
            }
            BundleDescriptor zip0Descriptor = new BundleDescriptor();
            zip0Descriptor.md5 = md5;
            BundleService.delete(101, zip0Descriptor, null);
        } catch (Throwable e) {
            MRNLogan.babel("mrn_bundle_uninstallBundle_report_error", e);
        }
    }

    public void installBundle(Bundle bundle, boolean bringToFront) {
        installBundle(bundle, bringToFront, null);
    }

    /**
     * Paths are tried in order: LOCAL when the config says no install is needed, DIFF when the
     * bundle has a patch, WHOLE when it has a zip0zip9 archive, else LEGACY. For example a bundle
     * with both a patch and a zip0zip9 archive takes DIFF, and reaches WHOLE only if the patch
     * fails.
     */
    public void installBundle(Bundle bundle, boolean bringToFront, BundleInstallListener listener) {
        if (bundle == null) {
            return;
        }
        if (!mConfig.needToInstallBundle(bundle.bundleName, bundle.bundleVersion, bundle.isMetaType)) {
            MRNLogan.println(TAG, "bundle " + bundle.getShortBundleInfo() + " 已经存在，直接回调");
            notifyBundleInstallStartListener(BundleInstallType.LOCAL, bundle, listener);
            // The LOCAL success has no directory, -1 for size, response code and response time,
            // and cleanInstall false, so no md5 mapping or download metrics are recorded for it.
            notifyBundleInstallSuccessListener(new BundleInstallListener.BundleInstallSuccessEvent(bundle.bundleName, bundle.bundleVersion, null, BundleInstallType.LOCAL, bringToFront, -1, -1, -1, false), bundle, listener);
            return;
        }
        if (bundle.hasDiff()) {
            notifyBundleInstallStartListener(BundleInstallType.DIFF, bundle, listener);
            installDiffBundle(bundle, bringToFront, listener);
        } else if (bundle.hasZip0Zip9()) {
            notifyBundleInstallStartListener(BundleInstallType.WHOLE, bundle, listener);
            installWholeBundle(bundle, bringToFront, listener);
        } else {
            MRNLogan.println(TAG, String.format("开始用老逻辑安装 bundle: %s, bringToFront: %s", bundle.getShortBundleInfo(), bringToFront));
            notifyBundleInstallStartListener(BundleInstallType.LEGACY, bundle, listener);
            // Nothing is downloaded here: failure is reported at once with error code -1 and
            // cleanInstall false, so no download metrics are sent and the start time stays in the
            // map.
            BundleInstallListener.BundleInstallFailEvent failEvent = new BundleInstallListener.BundleInstallFailEvent(bundle.bundleName, bundle.bundleVersion, new BundleInstallFailError(BundleInstallType.LEGACY, -1), BundleInstallType.LEGACY, bringToFront, false);
            failEvent.bundle = bundle;
            failEvent.listener = listener;
            notifyBundleInstallFailListener(failEvent, bundle, listener);
        }
    }

    private void installDiffBundle(final Bundle bundle, boolean bringToFront, final BundleInstallListener listener) {
        installDiffBundle(bundle, bringToFront, listener, false);
    }

    /**
     * forceInstall is true only on the single retry made when a non-forced install reports success
     * with an empty directory; the forced call does not retry again.
     */
    private void installDiffBundle(final Bundle bundle, final boolean originBringToFront, final BundleInstallListener listener,
                                   final boolean forceInstall) {
        if (bundle == null) {
            return;
        }
        MRNLogan.println(TAG, String.format("开始增量安装 bundle: %s, bringToFront: %s", bundle.getShortBundleInfo(), originBringToFront));
        final Bundle.BundleDiff diff = bundle.diff;
        // patchDescriptor names the patch to fetch, sourceL0 the existing archive it starts from
        // by md5, and zip0Descriptor the zip0 md5 expected for the result.
        BundleDescriptor patchDescriptor = new BundleDescriptor();
        patchDescriptor.md5 = diff.diffMd5;
        patchDescriptor.url = diff.diffUrl;
        BundleDescriptor zip0Descriptor = new BundleDescriptor();
        zip0Descriptor.md5 = bundle.md5Zip0;
        final BundleDescriptor sourceL0 = new BundleDescriptor();
        sourceL0.md5 = diff.oldOriginMd5;
        DownloadOptions options = new DownloadOptions();
        options.bringToFront = originBringToFront;
        options.forceInstall = forceInstall;
        BundleService.downloadDiff(101, patchDescriptor, zip0Descriptor, sourceL0, options, new BundleInstallBaseCallback() {
            @Override
            public void onBundleInstallSuccess(File bundleDir, long size, int responseCode, int responseTime) {
                // 增量安装成功后，清除旧 zip0 md5 的映射
                Zip0Md5Store.INSTANCE.removeZip0Md5(sourceL0.md5);
                // 安装目录是空目录时，强制重新增量安装一次
                if (!forceInstall && FileUtil.isEmptyDirectory(bundleDir)) {
                    // Because forceInstall is now true, a second empty directory is not retried
                    // but goes on to handleBundleInstallSuccess.
                    installDiffBundle(bundle, originBringToFront, listener, true);
                    return;
                }
                // Passing this callback lets a rename or register failure come back into onFailed
                // below, which can then fall back to the whole archive.
                handleBundleInstallSuccess(BundleInstallType.DIFF, this, bundle, originBringToFront, listener, bundleDir, size, responseCode, responseTime);
            }

            @Override
            public void onFailed(final int error) {
                MRNLogan.println(TAG, String.format("增量安装失败 bundle: %s, error: %s, bringToFront: %s, url: %s, cleanInstall: %s", bundle.getShortBundleInfo(), error, originBringToFront, bundle.getUrl(BundleInstallType.DIFF), cleanInstall));
                if (bundle.hasZip0Zip9()) { // 增量安装失败后的降级逻辑
                    // 增量安装失败，需要上传监控数据
                    MRNDashboard.newInstance()
                            .appendBundleName(bundle.bundleName)
                            .appendBizWithBundle(bundle.bundleName)
                            .appendVersion(bundle.bundleVersion)
                            .appendTag("error_code", String.valueOf(error))
                            .appendTag("patch_from", Zip0Md5Store.INSTANCE.getBundleVersionFromMd5(bundle.diff != null ? bundle.diff.oldOriginMd5 : null))
                            .appendExtra(bundle.getHash(BundleInstallType.DIFF))
                            .sendBundlePatch(false);
                    // The fallback keeps the same listener and bringToFront and fires no new start
                    // event, so the stored start time still dates from the diff attempt while the
                    // final event reports WHOLE.
                    installWholeBundle(bundle, originBringToFront, listener);
                } else {
                    // 增量安装失败了，透出失败数据
                    final BundleInstallListener.BundleInstallFailEvent failEvent = new BundleInstallListener.BundleInstallFailEvent(bundle.bundleName, bundle.bundleVersion, new BundleInstallFailError(BundleInstallType.DIFF, error), BundleInstallType.DIFF, originBringToFront, cleanInstall);
                    // The fail event also carries the bundle and the per-call listener for whoever
                    // receives it.
                    failEvent.bundle = bundle;
                    failEvent.listener = listener;
                    notifyBundleInstallFailListener(failEvent, bundle, listener);
                }
            }
        });
    }

    /**
     * Resolves the real unpacked directory, moves it under mConfig.getInstallDirectory() keeping
     * its name, and registers it with MRNBundleManager, unless the config says this name and
     * version are already installed. Either failure uninstalls the stored archive and calls
     * callback.onFailed with 100 or 101, so the caller's failure handling, including the
     * diff-to-whole fallback, runs instead of a success event.
     */
    private void handleBundleInstallSuccess(BundleInstallType installType, BundleInstallBaseCallback callback, Bundle bundle, final boolean bringToFront, BundleInstallListener listener, File bundleDir, long size, int responseCode, int responseTime) {
        File realBundleDirectory = getRealBundleDirectory(bundleDir);

        File realBundleDir = null;
        boolean cache = false;
        // Any throw in this block is swallowed, leaving realBundleDir null and cache false.
        try {
            // Example: a service directory whose only child is rn_x gives the target
            // installDirectory/rn_x.
            File downloadDir = new File(mConfig.getInstallDirectory(), realBundleDirectory.getName());
            realBundleDir = downloadDir;

            // 已安装时跳过重命名和本地安装
            cache = mConfig.isBundleInstalled(bundle.bundleName, bundle.bundleVersion);
        } catch (Throwable e) { }

        if (!cache) {
            try {
                FileUtil.renameFile(realBundleDirectory, realBundleDir, true);
            } catch (IOException e) {
                // Drops the stored zip0 md5 and its archive before reporting the failure.
                uninstallBundle(bundle.bundleName, bundle.bundleVersion);
                MRNLogan.babel("mrn_bundle_renameUnzipBundleDir_report_error", e);
                callback.onFailed(ERROR_CODE_COPY_FAIL);
                return;
            }

            MRNLogan.i("MRNLogan", String.format("installBundleFromDirectory name=%s version=%s", bundle.bundleName, bundle.bundleVersion));
            // 安装到 MRNBundleManager 中
            try {
                if (MRNBundleManager.sharedInstance().installBundleFromDirectory(realBundleDir) == null) {
                    // A null result is turned into an exception so it shares the catch below and
                    // reports code 101.
                    throw new NullPointerException("Fail to installBundleFromDirectory");
                }
            } catch (Throwable e) {
                uninstallBundle(bundle.bundleName, bundle.bundleVersion);
                MRNLogan.babel("mrn_bundle_local_install_report_error", e);
                callback.onFailed(ERROR_CODE_LOCAL_INSTALL_FAIL);
                return;
            }
        }

        // realBundleDir is the target under the install directory even when cache skipped the
        // move; cleanInstall comes from the callback and decides whether metrics are recorded.
        BundleInstallListener.BundleInstallSuccessEvent successEvent = new BundleInstallListener.BundleInstallSuccessEvent(bundle.bundleName, bundle.bundleVersion, realBundleDir, installType, bringToFront, size, responseCode, responseTime, callback.cleanInstall);
        notifyBundleInstallSuccessListener(successEvent, bundle, listener);
    }

    private void installWholeBundle(final Bundle bundle, boolean originBringToFront, final BundleInstallListener listener) {
        installWholeBundle(bundle, originBringToFront, listener, false);
    }

    /**
     * Fetches the zip0zip9 archive by md5 and URL with zip0Descriptor giving the expected zip0
     * md5; like the diff path it retries once with forceInstall when a non-forced success leaves
     * an empty directory.
     */
    private void installWholeBundle(final Bundle bundle, final boolean originBringToFront, final BundleInstallListener listener, final boolean forceInstall) {
        if (bundle == null) {
            return;
        }
        MRNLogan.println(TAG, String.format("开始全量安装 bundle: %s, bringToFront: %s", bundle.getShortBundleInfo(), originBringToFront));
        BundleDescriptor zip0zip9Descriptor = new BundleDescriptor();
        zip0zip9Descriptor.md5 = bundle.md5Zip0Zip9;
        zip0zip9Descriptor.url = bundle.zip0zip9Url;
        BundleDescriptor zip0Descriptor = new BundleDescriptor();
        zip0Descriptor.md5 = bundle.md5Zip0;
        DownloadOptions options = new DownloadOptions();
        options.bringToFront = originBringToFront;
        options.forceInstall = forceInstall;
        BundleService.download(101, zip0zip9Descriptor, zip0Descriptor, options, new BundleInstallBaseCallback() {
            @Override
            public void onBundleInstallSuccess(File bundleDir, long size, int responseCode, int responseTime) {
                // 全量安装安装成功, 安装目录为空时兜底
                if (!forceInstall && FileUtil.isEmptyDirectory(bundleDir)) {
                    installWholeBundle(bundle, originBringToFront, listener, true);
                    return;
                }
                // A rename or register failure here calls this callback's onFailed, which on the
                // WHOLE path has no further fallback.
                handleBundleInstallSuccess(BundleInstallType.WHOLE, this, bundle, originBringToFront, listener, bundleDir, size, responseCode, responseTime);
            }

            @Override
            public void onFailed(final int error) {
                MRNLogan.println(TAG, String.format("全量安装失败 bundle: %s, error: %s, bringToFront: %s, url: %s, cleanInstall: %s", bundle.getShortBundleInfo(), error, originBringToFront, bundle.getUrl(BundleInstallType.WHOLE), cleanInstall));
                // 全量安装失败了，透出失败数据
                final BundleInstallListener.BundleInstallFailEvent failEvent = new BundleInstallListener.BundleInstallFailEvent(bundle.bundleName, bundle.bundleVersion, new BundleInstallFailError(BundleInstallType.WHOLE, error), BundleInstallType.WHOLE, originBringToFront, cleanInstall);
                failEvent.bundle = bundle;
                failEvent.listener = listener;
                notifyBundleInstallFailListener(failEvent, bundle, listener);
            }
        });
    }

    /**
     * Returns bundleDir when its name contains rn_, otherwise its single child; zero or several
     * children give null. Example: a directory holding a and b gives null, one holding only rn_x
     * gives rn_x. A null listFiles result or any other throw is reported and also gives null.
     */
    private File getRealBundleDirectory(File bundleDir) {
        if (bundleDir == null) {
            return null;
        }
        try {
            // 目录名包含 rn_ 时即为 bundle 目录，否则取其唯一的子目录
            if (bundleDir.getName().contains("rn_")) {
                return bundleDir;
            }
            File[] files = bundleDir.listFiles();
            if (files.length != 1) {
                return null;
            }
            return files[0];
        } catch (Throwable e) {
            MRNLogan.babel("mrn_bundle_getRealBundleDirectory_report_error", e);
            return null;
        }
    }

    private void notifyBundleInstallStartListener(BundleInstallType installType, Bundle bundle, BundleInstallListener bundleInstallListener) {
        // Stored before any listener runs, so a throwing listener cannot lose the start time; a
        // second start for the same key overwrites the first.
        installStartTimeMap.put(bundle.getUniqueKey(), System.currentTimeMillis());
        BundleInstallListener.BundleInstallStartEvent startEvent = new BundleInstallListener.BundleInstallStartEvent(bundle.bundleName, bundle.bundleVersion, installType);
        // The per-call listener hears the start before the global listeners, while success and
        // fail notify the global listeners first.
        if (bundleInstallListener != null) {
            try {
                bundleInstallListener.onBundleInstallStart(startEvent);
            } catch (Throwable e) {
                MRNLogan.babel("mrn_bundle_onBundleInstallStart_report_error", e);
            }
        }
        if (listeners != null) {
            for (BundleInstallListener listener : listeners) {
                try {
                    listener.onBundleInstallStart(startEvent);
                } catch (Throwable e) {
                    MRNLogan.babel("mrn_bundle_onBundleInstallStart_report_error", e);
                }
            }
        }
    }

    /**
     * A null bundle is only logged. With cleanInstall, the name and version are mapped to md5Zip0
     * in Zip0Md5Store, patch (DIFF only) and download reports are sent, a metric of 1.0 and a
     * network report with code 200 follow, and the elapsed download time is sent when a positive
     * start time is stored. Listeners run whatever cleanInstall is.
     */
    private void notifyBundleInstallSuccessListener(BundleInstallListener.BundleInstallSuccessEvent successEvent, Bundle bundle, BundleInstallListener bundleInstallListener) {
        if (bundle == null) {
            MRNLogan.println(TAG, "notifyBundleInstallSuccessListener error: bundle is null");
            return;
        }
        MRNLogan.println(TAG, String.format("安装成功 type: %s, bundle: %s, bringToFront: %s, cleanInstall: %s", successEvent.installType, bundle.getShortBundleInfo(), successEvent.bringToFront, successEvent.cleanInstall));
        // cleanInstall 时持久化 zip0 md5 与 bundle 名与版本的映射
        if (successEvent.cleanInstall) {
            Zip0Md5Store.INSTANCE.setZip0Md5(bundle.bundleName, bundle.bundleVersion, bundle.md5Zip0);

            try {
                if (successEvent.installType == BundleInstallType.DIFF) {
                    //当前安装方式是增量更新
                    MRNDashboard.newInstance()
                            .appendBundleName(bundle.bundleName)
                            .appendBizWithBundle(bundle.bundleName)
                            .appendVersion(bundle.bundleVersion)
                            .appendTag("error_code", "0")
                            .appendTag("patch_from", Zip0Md5Store.INSTANCE.getBundleVersionFromMd5(bundle.diff != null ? bundle.diff.oldOriginMd5 : null))
                            .appendExtra(bundle.getHash(successEvent.installType))
                            .sendBundlePatch(true);
                }
                MRNDashboard.newInstance()
                        .appendBundleName(bundle.bundleName)
                        .appendBizWithBundle(bundle.bundleName)
                        .appendVersion(bundle.bundleVersion)
                        .appendTag("type", successEvent.installType == BundleInstallType.DIFF ? "patch" : "zip0zip9")
                        .appendTag("hash", bundle.getHash(successEvent.installType))
                        .appendTag("errorCode", String.valueOf(0))
                        .sendBundleDownload(true);

                MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleDownload")
                        .appendParam("type", successEvent.installType == BundleInstallType.DIFF ? "patch" : "zip0zip9")
                        .appendParam("hash", bundle.getHash(successEvent.installType))
                        .appendParam("errorCode", String.valueOf(0))
                        .sendDefault(bundle.bundleName, bundle.bundleVersion, 1.0);

                // responseBytes and responseTime are the size and response time the download
                // callback passed in.
                MRNNetworkMonitor.sharedInstance().reportNetworkMonitor(bundle.bundleName, bundle.getUrl(successEvent.installType),
                        200, successEvent.responseBytes, successEvent.responseTime);

                String bundleUniqueKey = bundle.getUniqueKey();
                // With no stored time, or one not above 0, no download time is sent and the entry
                // is left in the map.
                if (installStartTimeMap.containsKey(bundleUniqueKey)) {
                    Long startTime = installStartTimeMap.get(bundleUniqueKey);
                    if (startTime != null && startTime > 0) {
                        long downloadTimeMillis = System.currentTimeMillis() - startTime;
                        // 下载耗时看板
                        MRNDashboard.newInstance().sendBundleDownLoadTime(bundle.bundleName, bundle.bundleVersion, downloadTimeMillis);
                        MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleDownloadTime")
                                .sendDefault(bundle.bundleName, bundle.bundleVersion, downloadTimeMillis);
                        installStartTimeMap.remove(bundleUniqueKey);
                    }
                }
            } catch (Throwable e) {
                MRNLogan.babel("mrn_bundle_onBundleInstallSuccess_report_error", e);
            }
        }

        // A throw from one listener is reported and the remaining listeners still run.
        if (listeners != null) {
            for (BundleInstallListener listener : listeners) {
                try {
                    listener.onBundleInstallSuccess(successEvent);
                } catch (Throwable e) {
                    MRNLogan.babel("mrn_bundle_onBundleInstallSuccess_report_error", e);
                }
            }
        }
        if (bundleInstallListener != null) {
            MRNLogan.println(TAG, String.format("强制加载回调 bundle: %s", bundle.getShortBundleInfo()));
            try {
                bundleInstallListener.onBundleInstallSuccess(successEvent);
            } catch (Throwable e) {
                MRNLogan.babel("mrn_bundle_onBundleInstallSuccess_report_error", e);
            }
        }
    }

    /**
     * Mirrors the success path: only a cleanInstall failure sends a download report with the error
     * code, a metric of 0.0, and clears the start time; other failures, such as LEGACY, go
     * straight to the listeners.
     */
    private void notifyBundleInstallFailListener(BundleInstallListener.BundleInstallFailEvent failEvent, Bundle bundle, BundleInstallListener bundleInstallListener) {
        if (bundle == null) {
            return;
        }
        if (failEvent.cleanInstall) {
            try {
                MRNDashboard.newInstance()
                        .appendBundleName(bundle.bundleName)
                        .appendBizWithBundle(bundle.bundleName)
                        .appendVersion(bundle.bundleVersion)
                        .appendTag("type", failEvent.installType == BundleInstallType.DIFF ? "patch" : "zip0zip9")
                        .appendTag("hash", bundle.getHash(failEvent.installType))
                        .appendTag("errorCode", Integer.toString(failEvent.error.getErrorCode()))
                        .sendBundleDownload(false);

                MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleDownload")
                        .appendParam("type", failEvent.installType == BundleInstallType.DIFF ? "patch" : "zip0zip9")
                        .appendParam("hash", bundle.getHash(failEvent.installType))
                        .appendParam("errorCode", Integer.toString(failEvent.error.getErrorCode()))
                        .sendDefault(bundle.bundleName, bundle.bundleVersion, 0.0);
                // Cleared inside the try, so a throw from the reporting calls above leaves the
                // start time in place.
                installStartTimeMap.remove(bundle.getUniqueKey());
            } catch (Throwable e) {
                MRNLogan.babel("mrn_bundle_onBundleInstallFail_report_error", e);
            }
        }

        if (listeners != null) {
            for (BundleInstallListener listener : listeners) {
                try {
                    listener.onBundleInstallFail(failEvent);
                } catch (Throwable e) {
                    MRNLogan.babel("mrn_bundle_onBundleInstallFail_report_error", e);
                }
            }
        }
        if (bundleInstallListener != null) {
            MRNLogan.println(TAG, String.format("强制加载回调 bundle: %s", bundle.getShortBundleInfo()));
            try {
                bundleInstallListener.onBundleInstallFail(failEvent);
            } catch (Throwable e) {
                MRNLogan.babel("mrn_bundle_onBundleInstallFail_report_error", e);
            }
        }
    }
}
