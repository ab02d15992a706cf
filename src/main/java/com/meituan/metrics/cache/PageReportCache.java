/*
 * Throttles metric reports against per-page and total quotas from the remote configs, and keeps
 * the counts across sessions. A report enters through report(). With throttling off,
 * dispatchReport routes it by configFrom. With throttling on, reportWithLimit checks each
 * channel's quota through isWithinLimit and then updates the v1 or v2 counters. The v1 channel
 * puts the model in an in-memory queue, which callers empty with drainReports, and passes it to
 * the interceptor chain. The v2 channel sends it through MetricsReporter. Counters are loaded from
 * CIPStorageCenter on a worker thread at init or foreground, and are written back there on
 * activity pause.
 */
package com.meituan.metrics.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.Paladin;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.lifecycle.ActivityLifecycleCallback;
import com.meituan.metrics.lifecycle.LifecycleListener;
import com.meituan.metrics.lifecycle.LifecycleRegistry;
import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.sampler.cpu.CpuMetric;
import com.meituan.metrics.sampler.memory.MemoryRecord;
import com.meituan.metrics.util.thread.MetricsTask;
import com.meituan.metrics.util.thread.ThreadManager;
import com.dianping.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上报限流，离线缓存
 */
public class PageReportCache implements ActivityLifecycleCallback, LifecycleListener {

    static {
        Paladin.record("6ddd664def90e5798b09e8657ec19223");
    }

    // region 全局变量

    private MetricsRemoteConfig remoteConfig;

    /**
     * Not read anywhere in this class.
     */
    private int limitCeiling = Integer.MAX_VALUE;

    /**
     * Report counts per page name for the v1 channel, checked against dayLimitPerPage. A
     * ConcurrentHashMap is used because worker tasks replace and save these maps while report()
     * updates them.
     */
    private Map<String, Integer> pageRecords = new ConcurrentHashMap<>();
    private Map<String, Integer> pageRecordsV2 = new ConcurrentHashMap<>();

    /**
     * Totals of reports accepted per channel, checked against dayLimit. They are loaded from and
     * saved to storage with the map of the same channel.
     */
    private int reportCount = 0;
    private int reportCountV2 = 0;

    // endregion

    private boolean limitEnabled = false;

    /**
     * Holds v1 models until drainReports moves them out. LinkedBlockingQueue is unbounded by
     * default, so offer fails only at its Integer.MAX_VALUE capacity.
     */
    private BlockingQueue<MetricsModel> reportQueue = new LinkedBlockingQueue<MetricsModel>();

    private CIPStorageCenter storage;

    private static volatile PageReportCache instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock stops two threads from both constructing one.
     */
    public static PageReportCache getInstance() {
        if (PageReportCache.instance == null) {
            synchronized (PageReportCache.class) {
                if (PageReportCache.instance == null) {
                    PageReportCache.instance = new PageReportCache();
                }
            }
        }
        return PageReportCache.instance;
    }

    /**
     * Registering here means onActivityPaused and onForeground receive callbacks from the first
     * getInstance() onward, even before init() sets storage.
     */
    public PageReportCache() {
        LifecycleRegistry.getInstance().registerActivityCallback((ActivityLifecycleCallback) this);
        LifecycleRegistry.getInstance().registerLifecycleListener((LifecycleListener) this);
    }

    /**
     * storage must be set before loadRecords or any save runs, because every load and save reads
     * it. Both the loading and the store setup run on a ThreadManager thread, so init does not
     * block the caller.
     */
    public void init(Context context) {
        this.storage = CIPStorageCenter.getInstance(context, "metrics_cache");
        ThreadManager.getInstance().submit(new MetricsTask() {
            @Override
            public void execute() {
                loadRecords();
                com.meituan.metrics.cache.db.ReportRecordStore.initStore(PageReportCache.this.storage);
            }
        });
    }

    /**
     * Turns throttling on unless every config that is present has both limits zero or less. For
     * example, a null v1 config with a v2 dayLimit of 100 enables it, and two null configs disable
     * it. Only the v1 config is stored in a field; reportWithLimit reads both configs again from
     * ConfigManager.
     */
    public void updateConfig(MetricsRemoteConfig remoteConfig, MetricsRemoteConfigV2 remoteConfigV2) {
        this.remoteConfig = remoteConfig;
        if (remoteConfig == null && remoteConfigV2 == null) {
            this.limitEnabled = false;
        } else if (remoteConfig == null && remoteConfigV2.dayLimitPerPage <= 0 && remoteConfigV2.dayLimit <= 0) {
            this.limitEnabled = false;
        } else if (remoteConfigV2 == null && remoteConfig.dayLimitPerPage <= 0 && remoteConfig.dayLimit <= 0) {
            this.limitEnabled = false;
        } else if (remoteConfig != null && remoteConfig.dayLimitPerPage <= 0 && remoteConfig.dayLimit <= 0
                && remoteConfigV2 != null && remoteConfigV2.dayLimitPerPage <= 0 && remoteConfigV2.dayLimit <= 0) {
            this.limitEnabled = false;
        } else {
            this.limitEnabled = true;
        }
    }

    /**
     * Each loader receives the current map and returns the map that replaces it, and the totals
     * are overwritten. This runs in a second task submitted from the calling thread.
     */
    private void loadRecords() {
        ThreadManager.getInstance().submit(new MetricsTask() {
            @Override
            public void execute() {
                //load storage , "v1" page report records
                pageRecords = com.meituan.metrics.cache.db.ReportRecordStore.loadPageRecords("reportRecord_", PageReportCache.this.storage, pageRecords);
                //load storage , total report count
                reportCount = com.meituan.metrics.cache.db.ReportRecordStore.loadCount("reportcount", PageReportCache.this.storage);
                //load storage , "v2" page report records
                pageRecordsV2 = com.meituan.metrics.cache.db.ReportRecordStore.loadPageRecords("reportRecord_v2_", PageReportCache.this.storage, pageRecordsV2);
                //load storage , total report count V2
                reportCountV2 = com.meituan.metrics.cache.db.ReportRecordStore.loadCount("reportcount_v2", PageReportCache.this.storage);
            }
        });
    }

    /**
     * Hands an accepted v1 model to the end of the interceptor chain.
     */
    private void saveReport(MetricsModel model) {
        Metrics.getInstance().getInterceptorChain().dispatchEnd(model);
    }

    /**
     * Invalid or null models are dropped before any counting. limitEnabled picks the path and
     * reflects the last updateConfig call.
     */
    public void report(MetricsModel model) {
        if (model == null || !model.isValid()) {
            return;
        }
        if (!this.limitEnabled) {
            dispatchReport(model);
        } else {
            reportWithLimit(model);
        }
    }

    /**
     * configFrom selects the channel: 1 queues for v1, 2 sends through the v2 reporter, 3 does
     * both, and -1 or any other value sends nothing.
     */
    private void dispatchReport(MetricsModel model) {
        if (model == null || model.configFrom == -1) {
            return;
        }

        if (model.configFrom == 1) {
            enqueue(model);
            return;
        }

        if (model.configFrom == 2) {
            com.meituan.metrics.net.report.MetricsReporter.getInstance().report(model);
            return;
        }

        if (model.configFrom == 3) {
            enqueue(model);
            com.meituan.metrics.net.report.MetricsReporter.getInstance().report(model);
        }
    }

    /**
     * In this path, 1 checks only v1 and 2 checks only v2. Every other value except -1, including
     * 3, checks both channels independently, so a model can pass one quota and fail the other.
     */
    private void reportWithLimit(MetricsModel model) {
        if (model.configFrom == -1) {
            return;
        }

        boolean canReportV1 = false;
        boolean canReportV2 = false;

        if (model.configFrom == 1) {
            MetricsRemoteConfig remoteConfig = ConfigManager.getInstance().getRemoteConfig();
            if (remoteConfig != null
                    && isWithinLimit(model, remoteConfig.dayLimit, remoteConfig.dayLimitPerPage, this.reportCount, pageRecords, remoteConfig.normalRanges)) {
                canReportV1 = true;
            }
        } else if (model.configFrom == 2) {
            //根据v2的remoteConfig,判断是否应该上传
            MetricsRemoteConfigV2 remoteConfigV2 = ConfigManager.getInstance().getRemoteConfigV2();
            if (remoteConfigV2 != null
                    && isWithinLimit(model, remoteConfigV2.dayLimit, remoteConfigV2.dayLimitPerPage, reportCountV2, pageRecordsV2, null)) {
                canReportV2 = true;
            }
        } else {
            //同时走v1、v2 的上报逻辑
            MetricsRemoteConfig remoteConfig = ConfigManager.getInstance().getRemoteConfig();
            MetricsRemoteConfigV2 remoteConfigV2 = ConfigManager.getInstance().getRemoteConfigV2();
            //v1
            if (remoteConfig != null &&
                    isWithinLimit(model, remoteConfig.dayLimit, remoteConfig.dayLimitPerPage, reportCount, pageRecords, remoteConfig.normalRanges)) {
                canReportV1 = true;
            }

            //v2
            if (remoteConfigV2 != null &&
                    isWithinLimit(model, remoteConfigV2.dayLimit, remoteConfigV2.dayLimitPerPage, reportCountV2, pageRecordsV2, null)) {
                canReportV2 = true;
            }
        }

        // The v1 counters advance only if the queue accepted the model, so a failed offer does not
        // use up quota.
        if (canReportV1) {
            if (enqueue(model)) {
                this.reportCount++;
                incrementPageCount(this.pageRecords, model.getPageName());
            }
        }

        // The v2 counters advance without regard to what the reporter does with the model.
        if (canReportV2) {
            com.meituan.metrics.net.report.MetricsReporter.getInstance().report(model);
            this.reportCountV2 ++ ;
            incrementPageCount(this.pageRecordsV2, model.getPageName());
        }
    }

    /**
     * Empty page names are not counted, which matches isWithinLimit ignoring the per-page quota
     * for them. An absent page comes back from getPageCount as 0 and is stored as 1.
     */
    private void incrementPageCount(Map<String, Integer> pageRecords, String pageName) {
        if (TextUtils.isEmpty(pageName) || pageRecords == null) {
            return;
        }
        int pageCount = getPageCount(pageRecords, pageName);
        if (pageCount >= 0) {
            pageRecords.put(pageName, pageCount + 1);
        } else {
            pageRecords.put(pageName, 1);
        }
    }

    /**
     * Decides whether a model still fits the daily quotas. The per-page quota is skipped for a
     * missing or "default" page name, a per-page limit of zero or less, or while no page has been counted
     * yet; only the total quota applies then, and a total limit of zero or less means no total
     * cap.
     */
    private boolean isWithinLimit(MetricsModel model, int dayLimit, int dayLimitPerPage, int totalCount, Map<String, Integer> pageRecords, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        // The two limits are combined as follows. With dayLimitPerPage 5, dayLimit 100, a page
        // count of 3 and a total of 100, the page test passes (3<5) but the total test fails
        // (100<100 is false), so the result is false. When the result is false and normalRanges is
        // non-empty, matchesNormalRange decides.
        String pageName = model.getPageName();
        // 没有拿到页面名，或者是default，不限流
        if (TextUtils.isEmpty(pageName)
                || TextUtils.equals(pageName, "default")
                || dayLimitPerPage <= 0
                || pageRecords == null
                || pageRecords.size() <= 0) {
            // 判断总限额
            if (dayLimit <= 0) {
                return true;
            } else {
                return totalCount < dayLimit;
            }
        }
        //判断每页限额
        boolean isOverPageLimit = true;
        // A page that is missing from a non-empty map counts as 0, so it passes the per-page test
        // whenever dayLimitPerPage is positive.
        int pageCount = getPageCount(pageRecords, pageName);

        if (pageCount >= 0) {
            isOverPageLimit = pageCount < dayLimitPerPage;
        }

        // 总量判断
        if (dayLimit > 0) {
            if (isOverPageLimit) {
                isOverPageLimit = totalCount < dayLimit;
            }
        }
        //已经超过限额 并且 正常范围不为空
        if (!isOverPageLimit && !CollectionUtils.isEmpty(normalRanges)) {
            //判断正常范围
            return matchesNormalRange(model, normalRanges);
        }
        // True means the model fits every quota that applies. The v2 calls pass null ranges, so a
        // v2 model is never admitted by the normal-range check.
        return isOverPageLimit;
    }

    /**
     * Returns 0 for a missing entry or a value that is not a Number.
     */
    private int getPageCount(Map<String, Integer> pageRecords, String pageName) {
        int pageCount = 0;
        Object obj = pageRecords.get(pageName);
        if (obj instanceof Number) {
            pageCount = ((Number) obj).intValue();
        }
        return pageCount;

    }

    /**
     * The interceptor chain sees only models the queue accepted.
     */
    private boolean enqueue(MetricsModel model) {
        boolean queued = reportQueue.offer(model);
        if (queued) {
            saveReport(model);
        }
        return queued;
    }

    /**
     * The event type and value depend on the model class. MemoryRecord uses getEventType with
     * getMemoryValue, CpuMetric uses getAvgEventType with getMetricValue, and other models use
     * getLocalEventType with getMetricValue. A model with no event type never matches.
     */
    private boolean matchesNormalRange(MetricsModel model, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        String localEventType = model.getLocalEventType();

        boolean isMemory = model instanceof MemoryRecord;
        if (isMemory) {
            localEventType = ((MemoryRecord) model).getEventType();
        } else if (model instanceof CpuMetric) {
            localEventType = ((CpuMetric) model).getAvgEventType();
        }

        if (TextUtils.isEmpty(localEventType)) {
            return false;
        }

        for (MetricsRemoteConfig.NormalRanges normalRange : normalRanges) {
            double value = model.getMetricValue();
            if (isMemory) {
                value = ((MemoryRecord) model).getMemoryValue();
            }
            // The first range that returns 0 admits the model; if none does, the result is false.
            int paras = normalRange.getRange(localEventType, value);
            // 0 means the value is within the normal range
            if (paras == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every queued v1 model into c, which leaves the queue empty.
     */
    public void drainReports(Collection<? super MetricsModel> c) {
        reportQueue.drainTo(c);
    }

    /**
     * Saves each channel's map and total on a worker thread under its own storage keys, but only
     * while throttling is on and that map has entries. An empty channel keeps whatever it stored
     * earlier.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (!this.limitEnabled) {
            return;
        }

        if (this.pageRecords != null && this.pageRecords.size() > 0) {
            com.meituan.metrics.util.thread.ThreadManager.getInstance().submit(new MetricsTask() {
                @Override
                public void execute() {
                    // save "v1" page report records
                    com.meituan.metrics.cache.db.ReportRecordStore.savePageRecords("reportRecord_", PageReportCache.this.pageRecords, PageReportCache.this.storage);
                    com.meituan.metrics.cache.db.ReportRecordStore.saveCount("reportcount", PageReportCache.this.reportCount, PageReportCache.this.storage);
                }
            });

        }

        if (this.pageRecordsV2 != null && this.pageRecordsV2.size() > 0){
            com.meituan.metrics.util.thread.ThreadManager.getInstance().submit(new MetricsTask() {
                @Override
                public void execute() {
                    // save "v2" page report records
                    com.meituan.metrics.cache.db.ReportRecordStore.savePageRecords("reportRecord_v2_", PageReportCache.this.pageRecordsV2, PageReportCache.this.storage);
                    com.meituan.metrics.cache.db.ReportRecordStore.saveCount("reportcount_v2", PageReportCache.this.reportCountV2, PageReportCache.this.storage);
                }
            });
        }

    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    /**
     * Reloads only when the v1 map is empty. A non-empty v1 map skips the reload even if the v2
     * map is empty.
     */
    @Override
    public void onForeground() {
        if (!this.limitEnabled) {
            return;
        }
        if (this.pageRecords == null || pageRecords.size() == 0) {
            loadRecords();
        }
    }

    @Override
    public void onBackground() {

    }
}
