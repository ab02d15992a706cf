package com.meituan.passport;

import com.meituan.passport.plugins.PluginConfig;
import com.meituan.passport.plugins.PluginStatus;

public class LoginPluginChecker {
    static {
        com.meituan.android.paladin.b.a("d4328dd375db171bbd4bb3054b680b50");
    }

    /**
     * Whether the configured plugin reports itself as enabled; false when none is set.
     */
    public static boolean isLoginPluginEnabled() {
        PluginStatus pluginStatus = PluginConfig.getInstance().getPluginStatus();
        if (pluginStatus != null) {
            return pluginStatus.isEnabled();
        }
        return false;
    }
}
