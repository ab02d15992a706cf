/*
 * Measures elapsed milliseconds from a start time under named tags and reports them once to
 * PageReportCache. recordNow and recordAt store each tag's cost in tagCosts and keep the latest
 * cost as the total. Calling finish, or the first report call, marks the meter finished, after
 * which recording and reporting stop. reportRaw reads the remote config for the meter's type and
 * sends either a total record plus one record per tag, a single total record carrying all tags, or
 * both. A static map holds meters created with registration so other code can look them up by task
 * id.
 */
package com.meituan.metrics.speedmeter;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.cache.PageReportCache;
import com.meituan.metrics.util.TimeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 测速类，可用于测量业务耗时（单位：ms）<br>
 * <ul>
 * <li>Metrics页面测速接入：请阅读 {@link #createPage()}</li>
 * <li>自定义测速接入：首先在代码中调用{@link #createCustomRegistered(String, boolean)}，将实例添加到管理表中。然后在
 * 代码中获取到实例后调用提供的方法来完成耗时统计。</li>
 * </ul>
 **/
public class SpeedMeter {

    /**
     * Registry of registered meters keyed by task id; registering again under the same id replaces
     * the earlier meter.
     */
    private static final Map<String, SpeedMeter> meters;

    static {
        PaladinResources.record("d2f725916811276e07d103a57cd26a38");
        meters = new ConcurrentHashMap<>();
    }

    // 测速类型：1 页面，2、3 自定义
    private final int type;

    // 开始耗时统计的起始时间
    private final long startTime;

    private final String meterTaskId;

    /**
     * Cost in ms for each tag; recording the same tag again overwrites its value.
     */
    private final Map<String, Long> tagCosts = new ConcurrentHashMap<>(10);

    /**
     * Cost of the most recently stored tag, reported as the "total" record.
     */
    private long totalCost;

    /**
     * Once set, recording and report calls return at once.
     */
    private boolean finished;

    /**
     * 构造函数
     *
     * @param type        测速类型
     * @param meterTaskId 测速需要的任务id，非页面测速时不能为空
     * @param startTime   开始时间戳
     */
    SpeedMeter(@MetricsSpeedMeterType.MetricsSpeedMeter int type,
               String meterTaskId, long startTime) {
        this.type = type;
        this.startTime = startTime;
        this.meterTaskId = meterTaskId;

        // Only the page type (1) may omit the task id, which also keeps null keys out of the
        // registry map.
        if (type != 1 && TextUtils.isEmpty(meterTaskId)) {
            throw new IllegalArgumentException("meterTaskId不能为空，页面和自定义测速必须指定名称");
        }
    }

    private SpeedMeter(@MetricsSpeedMeterType.MetricsSpeedMeter int type, String meterTaskId) {
        this(type, meterTaskId, TimeUtil.now());
    }

    /**
     * 不常用：metrics自定义页面测速入口，开始页面测速
     */
    public static SpeedMeter createPage() {
        // Page meters start at TimeUtil.getStartTime() rather than at the current time.
        return new SpeedMeter(1, null, TimeUtil.getStartTime());
    }

    /**
     * 创建一个自定义指标，这个方法不会将对象注入管理表，请手动处理，或者使用{@link SpeedMeter#createCustomRegistered(String, boolean)}来处理注入
     */
    public static SpeedMeter createCustom(String taskSimpleId) {
        return new SpeedMeter(2, taskSimpleId);
    }

    /**
     * 创建一个自定义指标，可选择是否将其注入管理表
     *
     * @param taskSimpleId 任务id
     * @param register     是否注入管理表
     */
    public static SpeedMeter createCustomRegistered(String taskSimpleId, boolean register) {
        SpeedMeter stamp = new SpeedMeter(3, taskSimpleId);
        if (register) {
            meters.put(taskSimpleId, stamp);
        }
        return stamp;
    }

    public static SpeedMeter get(String taskSimpleId) {
        // Empty or null ids return null before the map is touched, since ConcurrentHashMap rejects
        // null keys.
        if (TextUtils.isEmpty(taskSimpleId)) {
            return null;
        }
        return meters.get(taskSimpleId);
    }

    public static SpeedMeter remove(String taskSimpleId) {
        if (TextUtils.isEmpty(taskSimpleId)) {
            return null;
        }
        return meters.remove(taskSimpleId);
    }

    /**
     * 记录当前时刻相对起始时间的耗时
     *
     * @param tag 耗时标记
     */
    public SpeedMeter recordNow(String tag) {
        // A start time of 0 or below means there is no valid start to measure from.
        if (finished || startTime <= 0) {
            return this;
        }
        // e.g. a start of 1000 and a current time of 1350 give a cost of 350 ms.
        long cost = TimeUtil.now() - startTime;
        putTag(tag, cost);
        return this;
    }

    /**
     * 记录当前时刻相对起始时间的耗时，仅当该耗时小于给定值时才记录
     *
     * @param tag    耗时标记
     * @param uptime 耗时上限
     */
    public SpeedMeter recordAt(String tag, long uptime) {
        if (finished || startTime <= 0) {
            return this;
        }
        long cost = TimeUtil.now() - startTime;
        // e.g. with uptime 5000, a cost of 6000 is dropped and a cost of 4999 is kept.
        if (cost < uptime) {
            putTag(tag, cost);
        }
        return this;
    }

    private void putTag(String tag, long cost) {
        // A negative cost, meaning the current time is earlier than the start, finishes the meter
        // so nothing more is recorded or reported.
        if (cost < 0) {
            finish();
            return;
        }
        tagCosts.put(tag, cost);
        totalCost = cost;
    }

    /**
     * 页面或者自定义测速结束，主动调用，<i>不要重复调用</i>
     */
    public void finish() {
        this.finished = true;
    }

    public void report(Map<String, Object> options) {
        reportRaw(options, null);
    }

    public void reportRaw(Map<String, Object> options, String raw) {
        // finished is set before the config checks, so the meter is used up even when nothing is
        // sent.
        if (finished) {
            return;
        }
        // 同时只能有一个report被调用
        finished = true;

        final int configType;
        // Nothing is reported without a remote config; a -1 config for the meter's type has the
        // same effect.
        if (ConfigManager.getInstance().getRemoteConfig() == null) {
            return;
        } else if (type == 2) {
            configType = ConfigManager.getInstance().getCustomConfig(meterTaskId);
            if (configType == -1) {
                return;
            }
        } else if (type == 3) {
            configType = ConfigManager.getInstance().getRegisteredConfig(meterTaskId);
            if (configType == -1) {
                return;
            }
        } else if (type == 1) {
            configType = ConfigManager.getInstance().getPageConfig();
            if (configType == -1) {
                return;
            }
        } else {
            // Types other than 1, 2 and 3 get -1 and fall through without reporting.
            configType = -1;
        }
        // Nothing is sent without a valid start time. Otherwise config 1 sends split records, 2
        // sends one tagged record, 3 sends both, and any other value sends nothing.
        if (startTime > 0) {
            if (configType == 1) {
                reportSplit();
            } else if (configType == 2) {
                reportWithTags(options, raw);
            } else if (configType == 3) {
                reportSplit();
                reportWithTags(options, raw);
            }
        }
    }

    private void reportSplit() {
        PageReportCache cache = PageReportCache.getInstance();
        // The total record is flagged configFrom 1, and each per-tag record gets the same flag
        // through its last argument.
        SpeedMeterRecord totalRecord = new SpeedMeterRecord("total", totalCost, type, meterTaskId);
        totalRecord.configFrom = 1;
        cache.report(totalRecord);
        for (String sub : tagCosts.keySet()) {
            SpeedMeterRecord subRecord = new SpeedMeterRecord(sub, tagCosts.get(sub), type, meterTaskId,
                    1);
            cache.report(subRecord);
        }
    }

    private void reportWithTags(Map<String, Object> options, String raw) {
        PageReportCache cache = PageReportCache.getInstance();
        // A single record carries the whole tag map together with the caller's options and raw
        // string.
        SpeedMeterRecord totalRecord = new SpeedMeterRecord("total", totalCost, tagCosts, type, meterTaskId);
        totalRecord.configFrom = 2;
        totalRecord.optionTags = options;
        totalRecord.raw = raw;
        cache.report(totalRecord);
    }
}
