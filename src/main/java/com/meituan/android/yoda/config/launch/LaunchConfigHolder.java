/*
 * Holds the process-wide launch config: a default built once in the static block from
 * YodaLaunchConfig.create(), and an optional override. getConfig prefers the override while it is
 * non-null.
 */
package com.meituan.android.yoda.config.launch;

import android.support.annotation.Nullable;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.YodaLaunchConfig;

/**
 * 启动配置持有者
 */
public class LaunchConfigHolder {
    private static LaunchConfig defaultConfig; // 保存默认配置实现
    private static LaunchConfig overrideConfig; // 保存需要的自定义的启动配置

    private LaunchConfigHolder() {
    }

    static {
        PaladinResources.register("3d15fa4d5602f25186770ba29b30ff17");
        defaultConfig = YodaLaunchConfig.create();
    }

    public static LaunchConfig getConfig() {
        return overrideConfig != null ? overrideConfig : defaultConfig;
    }

    /**
     * Passing null acts like clearOverride, so getConfig falls back to the default.
     */
    public static void setOverride(@Nullable LaunchConfig config) {
        clearOverride();
        overrideConfig = config;
    }

    public static void clearOverride() {
        overrideConfig = null;
    }
}
