/*
 * Keeps two running tallies per integer log type: an entry count and a summed size. incrementCount
 * and addSize update single types, the merge methods overlay whole maps, and the getters return
 * the live maps, so caller edits change this object.
 */
package com.dianping.networklog.stats;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志统计信息类
 * 负责管理日志的计数和大小统计信息
 */
class LogStats {

    /** 按日志类型存储的日志数量 */
    private final Map<Integer, Integer> counts = new HashMap<>();
    
    /** 按日志类型存储的日志大小 */
    private final Map<Integer, Integer> sizes = new HashMap<>();

    static {
        com.meituan.android.paladin.b.a("de823919003c8de3f6847125ab6691e1");
    }

    @SuppressLint("UseSparseArrays")
    public LogStats() {
    }

    /** 获取日志类型的计数映射 */
    public Map<Integer, Integer> getCounts() {
        return counts;
    }

    /** 增加指定类型的日志计数 */
    public void incrementCount(Integer type) {
        // An unseen type starts from 0, so its first call stores 1.
        int value = 0;
        if (counts.containsKey(type)) {
            value = counts.get(type);
        }
        counts.put(type, ++value);
    }

    /** 增加指定类型的日志大小统计 */
    public void addSize(Integer type, int size) {
        int value = 0;
        if (sizes.containsKey(type)) {
            value = sizes.get(type);
        }

        sizes.put(type, value + size);
    }

    /** 合并日志计数信息 */
    public void mergeCounts(Map<Integer, Integer> extraCounts) {
        if (extraCounts != null) {
            // putAll replaces rather than sums: counts {1:3} merged with {1:5} leaves {1:5}.
            counts.putAll(extraCounts);
        }
    }

    /** 获取日志大小统计映射 */
    public Map<Integer, Integer> getSizes() {
        return sizes;
    }

    /** 合并日志大小统计信息 */
    public void mergeSizes(Map<Integer, Integer> extraSizes) {
        if (extraSizes != null) {
            sizes.putAll(extraSizes);
        }
    }
}
