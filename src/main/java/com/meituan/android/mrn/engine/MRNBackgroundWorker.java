/*
 * Runs a background-priority Looper thread that drives bundle initialization and update checks,
 * and reports what follows each bundle download and unzip. start() launches the thread, puts a
 * ReactBackgroundHandler on its looper as the updater's download listener, registers the update
 * listener and foreground/background hooks, and posts the bundle-manager init message. The
 * download and unzip callbacks send success or failure to the dashboard, metrics and log. They
 * also install unzipped bundles and notify the synergy controller when incremental update is on.
 * When update info arrives, the update listener decides for each listed bundle whether to revoke
 * the local copy.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.monitor.metrics.MRNMetricsReporter;
import com.meituan.android.mrn.update.Bundle;
import com.meituan.android.mrn.update.BundleInfo;
import com.meituan.android.mrn.update.BundleInstallFailError;
import com.meituan.android.mrn.update.BundleInstallSynergyController;
import com.meituan.android.mrn.update.BundleInstallType;
import com.meituan.android.mrn.update.IMRNUpdateListener;
import com.meituan.android.mrn.update.MRNDownloadListener;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.MRNUrlModel;
import com.meituan.android.mrn.utils.AppStateSwitchUtil;
import com.meituan.android.mrn.utils.BundleUtils;
import com.meituan.android.mrn.utils.RevokeUtil;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MRNBackgroundWorker extends HandlerThread {

    private Context mContext;
    private ReactBackgroundHandler backgroundHandler;

    /**
     * Static, so the callbacks registered in start() read whichever updater was assigned last;
     * each call to start() reassigns it.
     */
    private static MRNUpdater mrnUpdater;

    /**
     * Constant passed into every pv call in reportMonitor.
     */
    private static final int HTTPS = 0x8;

    /** The file suffix of a downloaded bundle archive. */
    public static final String MRN_BUNDLE_SUFFIX = ".zip";

    static {
        b.a("491f42deea4a5c1198ea8ad680642522");
    }

    /**
     * Only the application context is kept, so the worker holds no Activity; start() still checks
     * for null because getApplicationContext() may return null.
     */
    public MRNBackgroundWorker(Context context) {
        super("MRNBackgroundWorker", Process.THREAD_PRIORITY_BACKGROUND);
        mContext = context.getApplicationContext();
    }

    @Override
    public synchronized void start() {
        // The thread must be started before getLooper() is used below; HandlerThread.getLooper()
        // waits until the looper exists.
        super.start();
        // Without a context nothing can be set up, so the freshly started thread is quit and no
        // handler, updater or listener is created.
        if (mContext == null) {
            this.quit();
            return;
        }

        MRNLogan.i("MRNBackgroundWorker", "MRNBackgroundWorker start");

        // The handler's messages run on this worker thread, and the updater is initialized with
        // the same looper.
        backgroundHandler = new ReactBackgroundHandler(mContext, getLooper());
        mrnUpdater = MRNUpdater.init(mContext, getLooper());
        mrnUpdater.setCheckUpdateService();
        mrnUpdater.addMRNDownloadListener(backgroundHandler);
        mrnUpdater.addUpdateListener(updateListener);
        AppStateSwitchUtil.getInstance().addListener(new AppStateSwitchUtil.OnAppStateSwitchListener() {
            @Override
            public void onForeground() {
                mrnUpdater.onForeground();
            }

            @Override
            public void onBackground() {
                mrnUpdater.onBackground();
            }
        });
        // Posts MESSAGE_DO_INIT so MRNBundleManager.init() runs on the worker thread instead of
        // the caller's thread.
        backgroundHandler.start();

        // The full update check waits until MRNBundleManager reports business initialization, and
        // runs only after that point.
        MRNBundleManager.sharedInstance().executeWhenBusinessInitialized(new Runnable() {
            @Override
            public void run() {
                mrnUpdater.checkUpdateAll();
            }
        });
    }

    @Deprecated
    private static class ReactBackgroundHandler extends Handler implements MRNDownloadListener {

        private static final int MESSAGE_DO_INIT = 1;

        private Context mContext;
        private BaseMonitorService monitorService;
        /**
         * Download start time in ms per "name_version" key, written by onStartDownload and read by
         * onDownloadSuccess; onDownloadFail leaves its entry, and a later start for the same key
         * overwrites it.
         */
        private HashMap<String, Long> loadTimeMap = new HashMap<>();

        public ReactBackgroundHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MESSAGE_DO_INIT is handled; any other message is ignored.
            switch (msg.what) {
                case MESSAGE_DO_INIT:
                    MRNBundleManager.sharedInstance().init();
                    break;
            }
        }

        public void start() {
            sendEmptyMessage(MESSAGE_DO_INIT);
        }

        /**
         * Builds a single BaseMonitorService on first use and reuses it. It returns early without
         * a context or url model, so a failure whose urlModel is null sends no pv.
         */
        private void reportMonitor(String name, String version, MRNUrlModel urlModel) {
            if (mContext == null || urlModel == null) return;
            if (monitorService == null) {
                IAppProvider provider = AppProvider.instance();
                // Without a provider, app id 10 and an empty union id are used; the uuid captured
                // here stays fixed for the life of the monitor service.
                int appId = provider != null ? provider.getAppId() : 10;
                final String uuid = provider != null ? provider.getUUID() : "";
                monitorService = new BaseMonitorService(mContext, appId) {

                    @Override
                    protected String getUnionid() {
                        return uuid;
                    }
                };
            }
            // Sends one pv keyed "name_version" with the url model's status code, response size
            // and response time.
            monitorService.pv(0, String.format("%s_%s", name, version), 0, HTTPS, urlModel.code, 0, urlModel.responseBytes, urlModel.responseTime);
        }

        @Override
        public void onStartDownload(String name, String version, String url) {
            // For example, name "foo" and version "1.2" give key "foo_1.2", the same format
            // onDownloadSuccess rebuilds to find the start time.
            String key = String.format("%s_%s", name, version);
            loadTimeMap.put(key, System.currentTimeMillis());
        }

        @Override
        public void onDownloadSuccess(String name, String version, File file, String url, MRNUrlModel urlModel) {
            // Every report is wrapped in the catch, so a reporting error goes to babel and does
            // not reach whoever invoked the listener.
            try {
                //js下载成功
                MRNDashboard.newInstance()
                        .appendBundleName(name)
                        .appendBizWithBundle(name)
                        .appendVersion(version)
                        .appendTag("type", "zip9")
                        .sendBundleDownload(true);
                MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleDownload")
                        .appendParam("type", "zip9")
                        .sendDefault(name, version, 1.0);
                MRNLogan.i("MRNLogan", String.format("mrndownloadsuc&name=%s&version=%s", name, version));
                String key = String.format("%s_%s", name, version);
                reportMonitor(name, version, urlModel);
                // Duration is reported only when a start time was recorded; the entry is then
                // removed, so a second success without a new start reports no time.
                if (loadTimeMap.containsKey(key)) {
                    long curTime = loadTimeMap.get(key);
                    if (curTime > 0) {
                        // For example, a start at 1000 ms and a current time of 4500 ms give a
                        // download time of 3500 ms.
                        long downloadTime = System.currentTimeMillis() - curTime;
                        //下载时长
                        MRNDashboard.newInstance().sendBundleDownLoadTime(name, version, downloadTime);
                        MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleDownloadTime").sendDefault(name, version, downloadTime);
                        loadTimeMap.remove(key);
                    }
                }
            } catch (Throwable e) {
                MRNLogan.babel("mrn_bundle_onDownloadSuccess_report_error", e);
            }
        }

        @Override
        public void unZipSuccess(String name, String version, File file) {
            //js解压成功
            MRNDashboard.newInstance()
                    .appendBundleName(name)
                    .appendBizWithBundle(name)
                    .appendVersion(version)
                    .sendBundleUnZip(true);
            MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleUnzip").sendDefault(name, version, 1.0);
            MRNLogan.i("MRNLogan", String.format("mrnunzipsuc&name=%s&version=%s", name, version));

            // The unzipped bundle sits in a "name_version" subdirectory of the given file, e.g.
            // file /x, name foo, version 1.2 gives /x/foo_1.2, and that directory is what gets
            // installed.
            File bundleDir = new File(file, name + "_" + version);
            MRNBundleManager.sharedInstance().installBundleFromFile(bundleDir);

            // Completion is signaled only after installBundleFromFile returns, and only when
            // incremental update is enabled.
            if (AppProvider.instance().isIncrementalUpdateEnabled()) {
                BundleInstallSynergyController.INSTANCE.notifyTargetBundleComplete(name, version);
            }
        }

        @Override
        public void onDownloadFail(String name, String version, String url, MRNUrlModel urlModel) {
            // The synergy controller is told first, with type LEGACY and code 1 for a download
            // failure; unZipFail uses code 5.
            if (AppProvider.instance().isIncrementalUpdateEnabled()) {
                BundleInstallSynergyController.INSTANCE.notifyTargetBundleFailed(name, version,
                        new BundleInstallFailError(BundleInstallType.LEGACY, 1));
            }
            //js下载失败
            MRNDashboard.newInstance()
                    .appendBundleName(name)
                    .appendBizWithBundle(name)
                    .appendVersion(version)
                    .appendTag("type", "zip9")
                    .sendBundleDownload(false);
            MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleDownload")
                    .appendParam("type", "zip9")
                    .sendDefault(name, version, 0.0);
            if (urlModel != null) {
                MRNLogan.i("MRNLogan", String.format("mrndownloadfail&name=%s&version=%s&errorMsg=%s", name, version, urlModel.errorMsg));
            } else {
                MRNLogan.i("MRNLogan", String.format("mrndownloadfail&name=%s&version=%s", name, version));
            }
            // With a null urlModel, reportMonitor returns without sending anything.
            reportMonitor(name, version, urlModel);
        }

        @Override
        public void unZipFail(String errorMsg, String name, String version) {
            if (AppProvider.instance().isIncrementalUpdateEnabled()) {
                BundleInstallSynergyController.INSTANCE.notifyTargetBundleFailed(name, version,
                        new BundleInstallFailError(BundleInstallType.LEGACY, 5));
            }
            //js解压失败
            MRNDashboard.newInstance()
                    .appendBundleName(name)
                    .appendBizWithBundle(name)
                    .appendVersion(version)
                    .sendBundleUnZip(false);
            MRNMetricsReporter.getInstance("custom.aggregation.MRNBundleUnzip").sendDefault(name, version, 0.0);
            MRNLogan.i("MRNLogan", String.format("mrnunzipfail&name=%s&version=%s&errorMsg=%s", name, version, errorMsg));
        }
    }

    /**
     * Runs after each update-info fetch and decides which server-listed bundles to revoke locally.
     */
    private IMRNUpdateListener updateListener = new IMRNUpdateListener() {

        private static final int REASON_CODE_SUCCESS = 0;     // 符合删除的条件
        private static final int REASON_CODE_BASE = 1;        // 是 rn_mrn_base
        private static final int REASON_CODE_LOCK = 2;        // 本地不存在或被锁定
        private static final int REASON_CODE_PRESET = 3;      // assets 版本，不删除

        @Override
        public void onFetchUpdateInfoSuccess(boolean isShowBundleTip,
                                             List<Bundle> bundleUpList,
                                             List<BundleInfo> deleteBundleList) {
            // An empty or missing delete list ends the call with no logging and no revocation.
            if (deleteBundleList == null || deleteBundleList.size() == 0) {
                return;
            }

            MRNLogan.logan("MRNLogan", "MRNBackgroundWorker:onFetchUpdateInfoSuccess");

            for (BundleInfo bundleInfo : deleteBundleList) {
                // Each bundle that passes shouldDelete is reported with REASON_CODE_SUCCESS and
                // then revoked; each rejected bundle is reported inside shouldDelete.
                if (shouldDelete(bundleUpList, bundleInfo)) {
                    MRNDashboard.newInstance().sendBundleDelete(bundleInfo.id, bundleInfo.version, REASON_CODE_SUCCESS, true);
                    RevokeUtil.revokeBundle(mContext, bundleInfo.id, bundleInfo.version);
                }
            }
        }

        @Override
        public void onFetchUpdateInfoFail(Throwable error) {
            // do nothing
        }

        // Checks run in order. rn_mrn_base is kept, and so is a bundle missing locally or locked.
        // A non-assets bundle is deleted. An assets bundle is deleted only when a newer local
        // version exists or the fetched list holds a newer version of the same name. Every keep
        // path except a null deleteBundle sends a dashboard event.
        private boolean shouldDelete(List<Bundle> bundleInfoList, BundleInfo deleteBundle) {
            if (deleteBundle == null || "rn_mrn_base".equals(deleteBundle.id)) {
                // 保留 rn_mrn_base，不删除
                if (deleteBundle != null) {
                    MRNDashboard.newInstance().sendBundleDelete(deleteBundle.id, deleteBundle.version, REASON_CODE_BASE, true);
                }
                return false;
            }
            MRNBundle localBundle = MRNStorageManager.sharedInstance().getBundle(deleteBundle.id, deleteBundle.version);
            if (localBundle == null || localBundle.isLocked()) {
                // 本地未更新到目标版本或被锁定，不提示删除，统计打点
                MRNDashboard.newInstance().sendBundleDelete(deleteBundle.id, deleteBundle.version, REASON_CODE_LOCK, true);
                return false;
            }
            if (!MRNBundleManager.sharedInstance().isAssetsBundle(deleteBundle.id, deleteBundle.version)) {
                // 要删除的非 assets，全部删除
                return true;
            }

            MRNBundle latestBundle = MRNStorageManager.sharedInstance().getBundle(deleteBundle.id);
            // For example, a latest local version 1.3 against an assets version 1.2 compares above
            // zero, so 1.2 may be deleted.
            if (latestBundle != null && BundleUtils.compareBundleVersion(latestBundle.version, deleteBundle.version) > 0) {
                // 要删除的 assets 版本，小于最新版本的，可以删除
                return true;
            }
            if (bundleInfoList != null) {
                // Only the first entry with a matching bundleName counts; its version alone
                // decides whether the bundle is deleted or kept.
                for (Bundle bundle : bundleInfoList) {
                    if (TextUtils.equals(bundle.bundleName, deleteBundle.id)) {
                        if (BundleUtils.compareBundleVersion(bundle.version, deleteBundle.version) > 0) {
                            // 要删除的 宿主版本，小于拉取的版本，可以删除
                            return true;
                        } else {
                            // 要删除的 不小于拉取的版本，不提示删除
                            MRNDashboard.newInstance().sendBundleDelete(deleteBundle.id, deleteBundle.version, REASON_CODE_PRESET, true);
                            return false;
                        }
                    }
                }
            }
            // 要删除的 为 assets ，不可再删除
            MRNDashboard.newInstance().sendBundleDelete(deleteBundle.id, deleteBundle.version, REASON_CODE_PRESET, true);
            return false;
        }
    };
}
