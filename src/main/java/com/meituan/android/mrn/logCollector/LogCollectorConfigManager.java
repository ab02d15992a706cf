/*
 * Turns a map of config keys into concrete collectors, each writing to its own file inside the
 * given log directory. getLogCollectors walks the map and builds one collector per recognised key.
 * When configs is null, it falls back to every key of getHumanizedConfigInfo, each with a null
 * item config. getHumanizedConfigInfo also supplies a display label per key.
 */
package com.meituan.android.mrn.logCollector;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志收集管理器
 * 基于配置对插件进行初始化
 */
public final class LogCollectorConfigManager {

    static {
        PaladinResources.record("04503de2c9191ea17a08ed89936eb1dd");
    }

    /**
     * Several keys share one label, and only runtime-env, js, native and compiler-env are turned
     * into collectors by getLogCollectors.
     */
    public static Map<String, String> getHumanizedConfigInfo() {
        return new HashMap<String, String>() {
            {
                put("runtime-env", "设备环境信息");
                put("native", "Native日志");
                put("jsc", "设备环境信息");
                put("js", "JS日志");
                put("mrn-sdk-request", "设备环境信息");
                put("mrn-cli", "设备环境信息");
                put("compiler-env", "Bundle编译日志");
                put("yarn", "设备环境信息");
            }
        };
    }

    public static List<ILogCollector<File>> getLogCollectors(Context context, File logDir, Map<String, Map<String, Object>> configs) {
        // A null map means collect everything known: the eight keys below become entries whose
        // item config is null.
        if (configs == null) {
            configs = new HashMap<>();
            Map<String, String> supportConfigSet = getHumanizedConfigInfo();
            for (String itemKey : supportConfigSet.keySet()) {
                configs.put(itemKey, null);
            }
        }

        List<ILogCollector<File>> collectors = new ArrayList<>();

        for (Map.Entry<String, Map<String, Object>> entry : configs.entrySet()) {
            if (entry == null) {
                continue;
            }
            Map<String, Object> itemConfig = entry.getValue();
            BaseLogCollector collector = null;
            // Keys without a case, such as jsc, yarn or mrn-cli, produce no collector and are left
            // out of the result. The item config is read only for runtime-env.
            switch (entry.getKey()) {
                case "runtime-env":
                    collector = new DeviceInfoCollector(context, new File(logDir, "runtime-env.log"),
                            getValueFromMap(itemConfig, "engineId", ""));
                    break;
                case "js":
                    collector = new JSLogCollector(context,
                            new File(logDir, "js.log"));
                    break;
                case LogCatCollector.NAME:
                    collector = new LogCatCollector(context, new File(logDir, LogCatCollector.FILE_NAME));
                    break;
                case "compiler-env":
                    collector = new BundleCompileLogCollector(context, new File(logDir, "compiler-logs.zip"));
                    break;
            }
            if (collector != null) {
                collectors.add(collector);
            }
        }
        return collectors;
    }

    /**
     * A missing key gives defaultValue. A present value is cast unchecked to T, so a wrong type
     * only fails where the caller uses the result.
     */
    private static <T>  T getValueFromMap(Map<String, Object> map, String key, T defaultValue) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }
}
