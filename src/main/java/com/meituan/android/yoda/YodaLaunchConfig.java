/*
 * A launch configuration that takes all its behaviour from LaunchConfig.DefaultLaunchConfig and
 * adds nothing of its own.
 */
package com.meituan.android.yoda;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.config.launch.LaunchConfig;

public final class YodaLaunchConfig extends LaunchConfig.DefaultLaunchConfig {

    static {
        PaladinResources.register("f21618d1d767f0479955b72a83071f8a");
    }

    private YodaLaunchConfig() {
        // do nothing currently.
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static YodaLaunchConfig create() {
        return new YodaLaunchConfig();
    }
}
