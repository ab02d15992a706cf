/*
 * Reports how a page built from a template loads: each lifecycle callback adds a numbered stage (1
 * script fetch, 2 and 3 request start and end, 4 and 5 paint start and end, 6 and 7 render start
 * and progress) to a monitor event under the page key, and adds sampled pv4 records with a result
 * code and elapsed time. Stages count once per load cycle; the cycle ends on paint end or failure,
 * request failure or timeout, and later cycles report under a refresh key. A second key built from
 * vcName is driven by startVcStat and sendVcStat.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.time.SntpClock;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * PicassoStatTracker
 * <p>
 * {@link UnionIdMonitor }: 用于上报加载跟踪
 */
public final class PicassoStatTracker {
    private String vcEventKey;
    private String pageEventKey;
    private UnionIdMonitor monitor;
    private String pageName;

    private long pageStartTime = -1;
    private boolean started = false;
    private long requestStartTime = -1;
    private long paintStartTime = -1;
    private long lastEventTime = -1;
    /**
     * Stage flags already added in the current cycle; emptied by reset.
     */
    private Set<Integer> reportedStages = new HashSet<>();
    /**
     * Every URL requested so far; never cleared, so a repeat is still seen after resets.
     */
    private Set<String> seenRequests = new HashSet<>();
    private int sampleRate = 10; // nextInt(sampleBound) <= sampleRate 时上报，约 1.1%
    private int sampleBound = 1001;

    private Random random = new Random();

    static {
        com.meituan.android.paladin.b.a("480c9fe60829740668156b652539af9b");
    }

    public PicassoStatTracker(Context context, String tplName, String vcName) {
        pageName = tplName;
        pageEventKey = "picassomodule.stat/" + pageName;
        // Slashes in vcName become dashes, so "a/b" gives "picassomodulevc.stat/a-b".
        vcEventKey = "picassomodulevc.stat/" + (vcName == null ? "" : vcName.replace("/", "-"));
        int midasEnv = 1;
        String pkgName = context.getPackageName();
        // The value passed to the monitor depends only on whether the package name equals this
        // literal.
        if ("com.sankuai.meituan".equals(pkgName)) {
            midasEnv = 10;
        }
        monitor = new UnionIdMonitor(context.getApplicationContext(), midasEnv);
    }

    public void startPage() {
        pageStartTime = SntpClock.currentTimeMillis();
        monitor.startEvent(pageEventKey);
        started = true;
    }

    public void onJsFetch() {
        tryAddStage(1);
        monitor.addEvent(vcEventKey, 1);
        reportRequest("fetch_js", 200, null, pageStartTime);
    }

    public void onRequestStart(String url) {
        // A URL requested before marks a reload: the cycle is closed and restarted so its stages
        // report again.
        if (seenRequests.contains(url)) {
            reset();
            startPage();
        } else {
            seenRequests.add(url);
        }
        this.requestStartTime = SntpClock.currentTimeMillis();
        tryAddStage(2);
    }

    public void onRequestEnd(String url) {
        tryAddStage(3);
        reportRequest("request", 200, url, requestStartTime);
        // Cleared so a second end without a start reports an elapsed time of 0.
        this.requestStartTime = -1;
    }


    public void onRequestFail(String url) {
        reportPv(1002, url);
        reportRequest("request", 400, url, requestStartTime);
        this.requestStartTime = -1;
        reset();
    }

    public void onRenderStart() {
        tryAddStage(6);
    }

    public void onRenderProgress() {
        tryAddStage(7);
    }

    public void onPageTimeout() {
        reportPv(1004, null);
        reset();
    }

    public void onPaintStart() {
        this.paintStartTime = SntpClock.currentTimeMillis();
        tryAddStage(4);
    }

    public void onPaintEnd() {
        if (tryAddStage(5)) {
            monitor.sendEvent(pageEventKey);
        }
        // Codes used for pv records: 200 here, 1002 request failure, 1003 paint failure, 1004
        // timeout.
        reportPv(200, null);
        reportRequest("painting", 200, null, paintStartTime);
        this.paintStartTime = -1;
        reset();
    }

    public void startVcStat() {
        monitor.startEvent(vcEventKey);
    }

    public void sendVcStat() {
        monitor.addEvent(vcEventKey, 3);
        monitor.sendEvent(vcEventKey);
    }

    public void onPaintFail(String msg) {
        if (tryAddStage(5)) {
            monitor.sendEvent(pageEventKey);
        }
        reportPv(1003, msg);
        reportRequest("painting", 400, msg, paintStartTime);
        this.paintStartTime = -1;
        reset();
    }

    private boolean tryAddStage(int flag) {
        // Any stage arriving before startPage starts the page lazily, so its start time is the
        // first stage's time.
        if (!started) {
            startPage();
        }
        if (!reportedStages.contains(flag)) {
            monitor.addEvent(pageEventKey, flag);
            reportedStages.add(flag);
            return true;
        }
        return false;
    }

    private void reset() {
        // Later cycles report under the refresh key, so a first load and reloads stay apart in the
        // data.
        pageEventKey = "picassomodule.stat/refresh/" + pageName;
        started = false;
        pageStartTime = -1;
        reportedStages.clear();
    }

    private void reportPv(int code, String msg) {
        if (random.nextInt(sampleBound) > sampleRate) return;

        // Elapsed is measured from page start, and is 0 when no page is running; e.g. start at
        // 1000 ms and a call at 1350 ms give 350.
        int elapsed = 0;
        if (pageStartTime > 0) {
            elapsed = (int) (SntpClock.currentTimeMillis() - pageStartTime);
        }
        monitor.pv4(SntpClock.currentTimeMillis(),
                pageEventKey,
                0,
                0,
                code,
                0,
                0,
                elapsed,
                null,
                msg,
                100);
    }

    private void reportRequest(String step, int code, String msg, long startTime) {
        if (random.nextInt(sampleBound) > sampleRate)
            return;

        // Each step gets its own key, e.g. "picassomodule.stat/request/<template>", with code 200
        // for success and 400 for failure.
        String keyStr = "picassomodule.stat" + "/" + step + "/" + pageName;
        int elapsed = 0;
        if (startTime > 0) {
            elapsed = (int) (SntpClock.currentTimeMillis() - startTime);
        }
        monitor.pv4(SntpClock.currentTimeMillis(), keyStr, 0, 0, code, 0, 0, elapsed, null, msg, 100);
    }

    private static class UnionIdMonitor extends com.dianping.monitor.impl.BaseMonitorService {
        private String unionId = "";

        public UnionIdMonitor(Context context, int i) {
            super(context, i);
        }

        @Override
        protected String getUnionid() {
            // The union id is fetched lazily and retried while empty; null becomes an empty
            // string.
            if (TextUtils.isEmpty(unionId)) {
                unionId = Statistics.getUnionId();
            }
            return unionId == null ? "" : unionId;
        }
    }

    public static interface StatCallback {
        void onStart(String url);

        void onSuccess(String msg);

        void onFailure(String msg);

        void onPause2();

        void onResume2();

        void onStop2();

        void onRetry();

        void onCancel();
    }
}
