/*
 * Records startup timing points in one list per category and uploads them as offsets from a start
 * time the caller sets. mark appends a masked timestamp to the list for one category bit, but only
 * while that bit is set in sTypeLimit; markExtra collects names instead. uploadRecords converts
 * each selected list to offsets, detaches it and logs everything in one map. clear drops lists
 * without logging. Both flip the selected bits in sTypeLimit.
 */
package com.meituan.android.aurora;

import android.os.SystemClock;
import android.support.annotation.Keep;

import com.meituan.android.common.babel.Babel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于低水平地打点，打点输出可在 babel 查看。
 */
@Keep
public final class Mercurius {

    static {
        com.meituan.android.paladin.b.a("8628bb4ef8d46d504253732e975a5b44");
    }

    /**
     * Holds the low 31 bits, so it lines up with the masked timestamps that formatRecords
     * subtracts it from; zero means unset and blocks uploads.
     */
    private static volatile int sStartTime; // 以调用方给定的起始时间为准

    public static final int CRITICAL = 0x01; // 关键流程
    public static final int INIT = 0x02; // 初始化工作
    public static final int SECONDARY = 0x04; // 次要的流程
    public static final int DELAYED = 0x08; // 延时运行的操作
    public static final int BACKGROUND = 0x10; // 后台运行的操作
    public static final int EXTRA = 0x20; // 额外打点

    private static final int INDEX_CRITICAL = 0;
    private static final int INDEX_INIT = 1;
    private static final int INDEX_SECONDARY = 2;
    private static final int INDEX_DELAYED = 3;
    private static final int INDEX_BACKGROUND = 4;
    private static final int INDEX_EXTRA = 5;

    /**
     * Mask of categories still accepted; it starts with all six bits set, 0x3F.
     */
    private static volatile int sTypeLimit = CRITICAL | INIT | SECONDARY | DELAYED | BACKGROUND | EXTRA;
    /**
     * Lists for CRITICAL through BACKGROUND at indices 0 to 4. Each stays null until its first
     * mark, and again after an upload or clear.
     */
    private static final List<Integer>[] sRecords = new ArrayList[5];
    private static List<String> sExtras; // extra 点位名称

    public static void setTypeLimit(int type) {
        sTypeLimit = type;
    }

    // 起始时间须由调用方设置
    public static void setStartTime(long time) {
        // Keeping the low 31 bits gives a non-negative int; for example, 0x100000005 becomes 5.
        sStartTime = (int) (time & 0x7FFFFFFF);
    }

    public static void mark(String name) {
        List<Integer> event = obtainRecords(CRITICAL);
        if ((event != null) && ((CRITICAL & sTypeLimit) != 0)) {
            event.add((int) (SystemClock.elapsedRealtime() & 0x7FFFFFFF));
        }
    }

    public static void mark(String name, int type) {
        // type must be one category bit. A combined mask or EXTRA gets null from obtainRecords and
        // records nothing. A single bit still creates its list even when that bit is disabled.
        List<Integer> event = obtainRecords(type);
        if ((event != null) && ((type & sTypeLimit) != 0)) {
            event.add((int) (SystemClock.elapsedRealtime() & 0x7FFFFFFF));
        }
    }

    public static void mark(String name, int type, long time) {
        List<Integer> event = obtainRecords(type);
        if ((event != null) && ((type & sTypeLimit) != 0)) {
            // The time the caller passes is masked the same way as elapsedRealtime, so it compares
            // with sStartTime.
            event.add((int) (time & 0x7FFFFFFF));
        }
    }

    public static void markExtra(String name) {
        List<String> extras = sExtras;
        // The list is created on the first call, and names are added whatever sTypeLimit holds.
        if (extras == null) {
            extras = sExtras = new ArrayList<>(8);
        }

        if (extras != null) {
            extras.add(name);
        }
    }

    public static void uploadRecords(int type) {
        // Returns early when none of the requested bits are still enabled, or when setStartTime
        // was never called with a nonzero low part.
        if (((sTypeLimit & type) == 0) || (sStartTime == 0)) {
            return;
        }

        // For example, sTypeLimit 0x3F with type 0x03 gives 0x3C, so a second upload of
        // CRITICAL|INIT returns early.
        setTypeLimit(sTypeLimit ^ type); // 把掩码位置零，防止重复调用进来

        Map<String, Object> records = new HashMap<>(4);
        // 收集关键节点数据
        if ((type & CRITICAL) > 0) {
            // formatRecords returns null for an empty list, so the key can map to null.
            records.put("critical", formatRecords(CRITICAL));
            sRecords[INDEX_CRITICAL] = null;
        }

        if ((type & INIT) > 0) {
            records.put("init", formatRecords(INIT));
            sRecords[INDEX_INIT] = null;
        }

        if ((type & SECONDARY) > 0) {
            records.put("secondary", formatRecords(SECONDARY));
            sRecords[INDEX_SECONDARY] = null;
        }

        if ((type & DELAYED) > 0) {
            records.put("delayed", formatRecords(DELAYED));
            sRecords[INDEX_DELAYED] = null;
        }

        if ((type & BACKGROUND) > 0) {
            records.put("background", formatRecords(BACKGROUND));
            sRecords[INDEX_BACKGROUND] = null;
        }

        if ((type & EXTRA) > 0) {
            // The list object itself goes into the map; the field is then detached, so a later
            // markExtra starts a new list.
            records.put("extra", sExtras);
            sExtras = null;
        }

        Babel.log("mercurius", "", records);
    }

    /**
     * 主动删除点位
     */
    public static void clear(int type) {
        // Flips the bits with no enabled-bit check, then drops the selected data without logging.
        setTypeLimit(sTypeLimit ^ type);
        if ((type & CRITICAL) > 0) {
            sRecords[INDEX_CRITICAL] = null;
        }

        if ((type & INIT) > 0) {
            sRecords[INDEX_INIT] = null;
        }

        if ((type & SECONDARY) > 0) {
            sRecords[INDEX_SECONDARY] = null;
        }

        if ((type & DELAYED) > 0) {
            sRecords[INDEX_DELAYED] = null;
        }

        if ((type & BACKGROUND) > 0) {
            sRecords[INDEX_BACKGROUND] = null;
        }

        if ((type & EXTRA) > 0) {
            sExtras = null;
        }
    }

    private static List<Integer> formatRecords(int type) {
        List<Integer> records = obtainRecords(type);
        if ((records == null) || (records.size() < 1)) {
            return null;
        }

        List<Integer> result = new ArrayList<>(records.size());
        for (Integer record : records) {
            // Stores each point as an offset; for example, a record of 1500 with a start of 1200
            // gives 300.
            result.add(record - sStartTime);
        }

        return result;
    }

    private static List<Integer> obtainRecords(int type) {
        // Only exact single-bit values match; anything else falls through to null.
        switch (type) {
            case CRITICAL:
                if (sRecords[INDEX_CRITICAL] == null) {
                    sRecords[INDEX_CRITICAL] = new ArrayList<>(21);
                }
                return sRecords[INDEX_CRITICAL];
            case INIT:
                if (sRecords[INDEX_INIT] == null) {
                    sRecords[INDEX_INIT] = new ArrayList<>(80);
                }
                return sRecords[INDEX_INIT];
            case SECONDARY:
                if (sRecords[INDEX_SECONDARY] == null) {
                    sRecords[INDEX_SECONDARY] = new ArrayList<>(60);
                }
                return sRecords[INDEX_SECONDARY];
            case DELAYED:
                if (sRecords[INDEX_DELAYED] == null) {
                    sRecords[INDEX_DELAYED] = new ArrayList<>(60);
                }
                return sRecords[INDEX_DELAYED];
            case BACKGROUND:
                if (sRecords[INDEX_BACKGROUND] == null) {
                    sRecords[INDEX_BACKGROUND] = new ArrayList<>(20);
                }
                return sRecords[INDEX_BACKGROUND];
        }

        return null;
    }
}
