/*
 * Tracks one mini-app page open from creation through first paint and first screen, and sends
 * metric records through MCMetricsData as each stage completes, plus a summary in report. The mark
 * methods record two create timestamps and the current mini-app id and version. One timestamp
 * comes from elapsedRealtime and is used for durations; the other is wall-clock and is used for
 * the first-screen time. They also update three step strings that advance as the open progresses.
 * report reads those step strings to emit success rates tagged with the last step reached, so it
 * belongs after the marks, and it ends with a once-per-day unique-visitor count. Each record
 * carries the page's isAlone flag as a tag, except the unique-visitor one.
 */
package com.meituan.doraemon.sdk.monitor;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.mrn.utils.FsRenderTimeBean;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.preload.MCPreloadManager;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MCPageLoadMetricMonitor {
    private final static String TAG = "MCPageLoadMetricMonitor";

    /**
     * Monotonic create time from elapsedRealtime, the base for the verify and page-load durations,
     * so those are unaffected by wall-clock changes.
     */
    private long mcPageCreateTime;
    /**
     * Wall-clock create time; only the first-screen duration in report subtracts from it.
     */
    private long mcPageCreateCurTime;
    private long mcBundleInstallStartTime;
    /**
     * The three step fields start as "none", so a report made before any mark sends that tag value
     * and counts as a failure.
     */
    private String mcUriCheckStep = "none";
    private String mcPageVerifyStep = "none";
    private String mcPageOpenStep = "none";

    private String miniAppId;
    private String miniAppVersion;

    private boolean isAlone;

    static {
        b.a("fb8705ff29696973a423f358813e33d4");
    }

    /**
     * 默认小程序页面是独占的
     */
    public MCPageLoadMetricMonitor() {
        isAlone = true;
    }

    /**
     * 设置小程序页面是否独占
     * @param isAlone
     */
    public MCPageLoadMetricMonitor(boolean isAlone) {
        this.isAlone = isAlone;
    }

    /**
     * Call this first: it starts both clocks and resets the verify and open steps, and later
     * durations subtract these stamps, which stay zero until it runs.
     */
    public void markMCPageCreate() {
        this.mcPageCreateTime = SystemClock.elapsedRealtime();
        this.mcPageCreateCurTime = System.currentTimeMillis();
        mcPageVerifyStep = MC_PAGE_VERIFY_START;
        mcPageOpenStep = MC_OPEN_PAGE_CREATE;
    }

    /**
     * Each URI check mark overwrites the same field, so report tags only the latest step reached;
     * only markMCPageUriCheckValid makes MCUriValid 1.
     */
    public void markMCPageUriCheckIntent() {
        mcUriCheckStep = MC_URI_CHECK_INTENT;
    }
    public void markMCPageUriCheckStr() {
        mcUriCheckStep = MC_URI_CHECK_STR;
    }
    public void markMCPageUriCheckMiniAppID() {
        mcUriCheckStep = MC_URI_CHECK_MINI_APP_ID;
    }

    /**
     * Stores the id used as the metric key by every later record and advances the open step to
     * uriValid.
     */
    public void markMCPageUriCheckValid(final String miniAppId) {
        this.miniAppId = miniAppId;
        mcUriCheckStep = MC_URI_CHECK_VALID;
        mcPageOpenStep = MC_OPEN_URI_VALID;
    }

    /**
     * Sends 1 if the bundle was already cached, 0 otherwise.
     */
    public void markMCBandleCached(boolean bundleCached) {
        MCMetricsData.obtain().setMiniAppKey(miniAppId)
                .addTag("MCPageIsAlone", isAlone)
                .addValue(MC_BUNDLE_CACHED, bundleCached ? 1 : 0).send();
    }

    /**
     * Starts the timer that markMCBandleInstall reads.
     */
    public void markMCPageBundleInstallStart() {
        this.mcBundleInstallStartTime = SystemClock.elapsedRealtime();
        mcPageOpenStep = MC_OPEN_INSTALL_BUNDLE;
    }

    /**
     * On success, sends the time since markMCPageBundleInstallStart and stores it via
     * MCEnviroment, e.g. a start at 5000 ms and success at 5300 ms sends 300. In both cases it
     * then sends a 1/0 install result.
     */
    public void markMCBandleInstall(boolean bundleInstall) {
        //安装成功记录耗时
        if (bundleInstall) {
            long bundleInstallTime = SystemClock.elapsedRealtime() - mcBundleInstallStartTime;
            MCMetricsData.obtain().setMiniAppKey(miniAppId)
                    .addTag("MCPageIsAlone", isAlone)
                    .addValue(MC_BUNDLE_INSTALL_TIME, (int) bundleInstallTime).send();

            MCEnviroment.setInstallTime(miniAppId, bundleInstallTime);
        }
        MCMetricsData.obtain().setMiniAppKey(miniAppId)
                .addTag("MCPageIsAlone", isAlone)
                .addValue(MC_BUNDLE_INSTALL, bundleInstall ? 1 : 0).send();
    }

    /**
     * Replaces the id and version for later records and sends the time since page create as the
     * verify time, e.g. create at 2000 and this call at 2450 sends 450. Marking verify as success
     * makes report send MCPageVerify 1.
     */
    public void markLoadMRNStart(final String miniAppId, final String miniAppVersion) {
        this.miniAppId = miniAppId;
        this.miniAppVersion = miniAppVersion;
        long pageMRNLoadTime = SystemClock.elapsedRealtime() - mcPageCreateTime;
        MCMetricsData.obtain().setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                .addTag("MCPageIsAlone", isAlone)
                .addValue(MC_PAGE_VERIFY_TIME, (int) pageMRNLoadTime).send();
        mcPageVerifyStep = MC_PAGE_VERIFY_SUCCESS;
        mcPageOpenStep = MC_OPEN_MRN_START;
    }

    /**
     * Sends the create-to-first-paint duration with process mode and preload status tags and
     * stores it via MCEnviroment. It then sets the open step to success, the only path that makes
     * MCOpenSuccess 1.
     */
    public void markFirstConntentfulPaint() {
        long mrnCreateTime = SystemClock.elapsedRealtime() - mcPageCreateTime;
        // In debug builds running in the mini-app process, also tells the main process about the
        // first paint.
        if (MCDebug.isAppDebug() && MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) {
            MCProcessManager.getInstance().getMainProcessConnetion().send("DIAGNOSE_FCP", miniAppId, null);
        }
        MCMetricsData.obtain().setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                .addTag("MCPageIsAlone", isAlone)
                .addTag("MCPreloadType", "" + MCPreloadManager.getPreloadStatus(CommonUtils.convertToBundleName(miniAppId)))
                .addValue(MC_PAGE_LOAD_TIME, (int) mrnCreateTime).send();
        MCEnviroment.setPageLoadTime(miniAppId, mrnCreateTime);
        mcPageOpenStep = MC_OPEN_OK;
    }

    /**
     * Emits the URI-valid and verify success rates, the first-screen time when available, and the
     * overall open success tagged with the last step reached, then the daily unique-visitor count.
     */
    public void report(FsRenderTimeBean fsRenderTimeBean) {
        MCMetricsData.obtain().setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                .addTag("MCPageIsAlone", isAlone)
                .addTag(MC_URI_CHECK_STEP_TAG, mcUriCheckStep)
                .addValue(MC_URI_VALID, MC_URI_CHECK_VALID.equals(mcUriCheckStep) ? 1 : 0).send();

        MCMetricsData.obtain().setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                .addTag("MCPageIsAlone", isAlone)
                .addValue(MC_PAGE_VERIFY, MC_PAGE_VERIFY_SUCCESS.equals(mcPageVerifyStep) ? 1 : 0).send();

        // First-screen time is sent only for a non-null bean with a positive render time. The
        // bean's fsRenderTime minus the wall-clock create stamp gives the value, e.g. 10500 minus
        // 10000 gives 500.
        if (fsRenderTimeBean != null && fsRenderTimeBean.fsRenderTime > 0) {
            if (MCDebug.isAppDebug() && MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) {
                Bundle bundle = new Bundle();
                bundle.putLong("fmpTreeNode", fsRenderTimeBean.fmpTreeNode);
                bundle.putDouble("fmpTime", fsRenderTimeBean.fsRenderTime);
                MCProcessManager.getInstance().getMainProcessConnetion().send("DIAGNOSE_FMP", miniAppId, bundle);
            }
            long mrnReportTime = fsRenderTimeBean.fsRenderTime - mcPageCreateCurTime;
            MCMetricsData.obtain().setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                    .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                    .addTag("MCPageIsAlone", isAlone)
                    .addTag("MCPreloadType", "" + MCPreloadManager.getPreloadStatus(CommonUtils.convertToBundleName(miniAppId)))
                    .addValue(MC_FS_TIME, (int) mrnReportTime).send();
        }
        // The step tag shows how far the open got: a page that stopped at installBundle sends 0
        // tagged installBundle.
        MCMetricsData.obtain().setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                .addTag(MC_OPEN_SUCCESS_TAG, mcPageOpenStep)
                .addTag("MCPageIsAlone", isAlone)
                .addValue(MC_OPEN_SUCCESS, MC_OPEN_OK.equals(mcPageOpenStep) ? 1 : 0).send();
        handleReportPageUV();
    }

    /**
     * Sends MCPageUV at most once per formatted day per UUID. The last sent date_UUID string is
     * kept under the MC_PAGE_UV key, and a record goes out only when today's string differs from
     * it. That key does not include the mini-app id.
     */
    private void handleReportPageUV() {
        String dateReg = "yyyy-MM-dd";
        String dateStr = new SimpleDateFormat(dateReg, Locale.CHINA).format(new Date());
        String uuid = MCEnviroment.getUUID();
        // When the date or UUID is empty, nothing is stored or sent.
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(uuid)) {
            return;
        }

        String dateUUID = dateStr + "_" + uuid;
        MCCacheManager storage = MCCacheManager.getDefaultInstance();
        String lastRecord = storage.getStorage(MC_PAGE_UV, "");
        if (!TextUtils.equals(dateUUID, lastRecord)) {
            MCMetricsData.obtain().setMiniAppKey(miniAppId).setMiniAppVersion(miniAppVersion)
                    .addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess()))
                    .addValue(MC_PAGE_UV, 1).send();
            // Saved after sending, so a second report on the same day finds a match and sends
            // nothing.
            storage.setStorage(MC_PAGE_UV, dateUUID);
        }
    }

    /**
     * Static failure reports for opens that stop before any page monitor is used; they carry no
     * mini-app key and always tag isAlone as true.
     */
    public static void reportOpenFailWithMCNotInit() {
        MCMetricsData.obtain().addTag(MC_OPEN_SUCCESS_TAG, MC_OPEN_MC_NOT_INIT)
                .addTag("MCPageIsAlone", true)
                .addValue(MC_OPEN_SUCCESS, 0).send();
    }

    public static void reportOpenFailWithRoute() {
        MCMetricsData.obtain().addTag(MC_OPEN_SUCCESS_TAG, MC_OPEN_ROUTE_FAIL)
                .addTag("MCPageIsAlone", true)
                .addValue(MC_OPEN_SUCCESS, 0).send();
    }

    /**
     * Metric names sent as values. MC_PAGE_VERIFY_SUCCESS and MC_OPEN_OK below share the text
     * "success" but are compared against different step fields.
     */
    public static final String MC_PAGE_LOAD_TIME = "MCPageLoadTime";//组件创建时间
    public static final String MC_FS_TIME = "MCFSTime";//首屏耗时
    private static final String MC_PAGE_VERIFY_TIME = "MCPageVerifyTime";//从create到mrnView耗时
    private static final String MC_PAGE_VERIFY = "MCPageVerify";//从create到mrnView non-null的成功率
    public static final String MC_BUNDLE_INSTALL_TIME = "MCBundleInstallTime";
    public static final String MC_BUNDLE_INSTALL = "MCBundleInstall";
    private static final String MC_BUNDLE_CACHED = "MCBundleCached";
    private static final String MC_URI_VALID = "MCUriValid";
    private static final String MC_OPEN_SUCCESS = "MCOpenSuccess";//总的成功率
    private static final String MC_PAGE_UV = "MCPageUV";

    /**
     * Values of the URI check step tag.
     */
    private static final String MC_URI_CHECK_STR = "str";
    private static final String MC_URI_CHECK_INTENT = "intent";
    private static final String MC_URI_CHECK_MINI_APP_ID = "miniAppId";
    private static final String MC_URI_CHECK_VALID = "valid";

    private static final String MC_URI_CHECK_STEP_TAG = "MCUriCheckStep";
    private static final String MC_PAGE_VERIFY_START = "start";
    private static final String MC_PAGE_VERIFY_SUCCESS = "success";

    /**
     * Values of the open step tag, in the order the mark methods advance it; mcNotInit and
     * routeFail are used only by the static failure reports.
     */
    private static final String MC_OPEN_SUCCESS_TAG = "MCOpenSuccessStep";
    private static final String MC_OPEN_PAGE_CREATE = "pageCreate";
    private static final String MC_OPEN_URI_VALID = "uriValid";
    private static final String MC_OPEN_INSTALL_BUNDLE = "installBundle";
    private static final String MC_OPEN_MRN_START = "mrnStart";
    private static final String MC_OPEN_MC_NOT_INIT = "mcNotInit";
    private static final String MC_OPEN_ROUTE_FAIL = "routeFail";
    private static final String MC_OPEN_OK = "success";
}
