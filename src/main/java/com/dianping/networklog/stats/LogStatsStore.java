/*
 * Persists the per-type count and size tallies plus a creation-time value in one private
 * preferences file. Each map entry is written as its own int key made of a prefix and the type
 * number, so type 3's count lands under "log_type_count_3"; loading scans every stored key and
 * rebuilds a map from those sharing the prefix. clear wipes all of it at once.
 */
package com.dianping.networklog.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.networklog.NetworkLogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 日志统计信息存储类
 * 负责将日志统计数据持久化到SharedPreferences中
 */
class LogStatsStore {

    /** SharedPreferences实例 */
    private final SharedPreferences prefs;

    static {
        com.meituan.android.paladin.b.a("180e4b9660c1ac96ecc468b07f7919b7");
    }

    /**
     * 构造函数
     * @param context 上下文对象
     */
    public LogStatsStore(Context context) {
        prefs = NetworkLogUtils.getPreferences(context, "logan_log_monitor_sp_v1", Context.MODE_PRIVATE);
    }

    /**
     * 获取日志创建时间
     * @return 日志创建时间
     */
    public long getFileCreateTime() {
        // Returns -1 when nothing was ever stored or after clear.
        return prefs.getLong("file_create_time_day", -1);
    }

    /**
     * 设置日志创建时间
     * @param create 创建时间
     */
    public void setFileCreateTime(long create) {
        prefs.edit().putLong("file_create_time_day", create).apply();
    }


    /**
     * 保存指定前缀的日志统计信息到SharedPreferences
     * @param prefix 前缀字符串
     * @param data 统计数据映射
     */
    private void saveByPrefix(String prefix, Map<Integer, Integer> data) {
        if (data == null) {
            return;
        }
        // One editor collects all entries so they are written in a single asynchronous apply.
        final SharedPreferences.Editor edit = prefs.edit();
        for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
            // Types absent from data keep whatever an earlier save stored.
            edit.putInt(prefix + entry.getKey(), entry.getValue());
        }
        edit.apply();
    }


    /**
     * 根据前缀从SharedPreferences加载日志统计信息
     * @param prefix 前缀字符串
     * @return 统计数据映射
     */
    private Map<Integer, Integer> loadByPrefix(String prefix) {
        Map<String, ?> all = prefs.getAll();
        if (all == null) {
            return null;
        }
        Map<Integer, Integer> data = new HashMap<>();
        Set<? extends Map.Entry<String, ?>> set = all.entrySet();
        for (Map.Entry<String, ?> entry : set) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            // The two prefixes and the creation-time key don't prefix one another, so counts,
            // sizes and the time never mix.
            if (key.startsWith(prefix)) {
                try {
                    // The suffix must be a whole int; a key like "log_type_size_x" throws and is
                    // skipped.
                    int type = Integer.parseInt(key.substring(prefix.length()));
                    // Values of other types are dropped.
                    if (entry.getValue() instanceof Integer) {
                        data.put(type, (Integer) entry.getValue());
                    }
                } catch (NumberFormatException e) {
                    // 忽略解析错误
                }
            }
        }
        // Empty, not null, when no key matches.
        return data;
    }

    /**
     * 保存日志类型计数统计
     * @param data 类型计数映射
     */
    public void saveTypeCounts(Map<Integer, Integer> data) {
        saveByPrefix("log_type_count_", data);
    }

    /**
     * 获取日志类型计数统计
     * @return 类型计数映射
     */
    public Map<Integer, Integer> getTypeCounts() {
        return loadByPrefix("log_type_count_");
    }

    /**
     * 保存日志类型大小统计
     * @param data 类型大小映射
     */
    public void saveTypeSizes(Map<Integer, Integer> data) {
        saveByPrefix("log_type_size_", data);
    }

    /**
     * 获取日志类型大小统计
     * @return 类型大小映射
     */
    public Map<Integer, Integer> getTypeSizes() {
        return loadByPrefix("log_type_size_");
    }


    /**
     * 清除所有统计信息
     * 使用commit确保立即生效
     */
    @SuppressLint("ApplySharedPref")
    public void clear() {
        // Also removes the creation time, so getFileCreateTime reads -1 afterwards.
        prefs.edit().clear().commit();
    }

}
