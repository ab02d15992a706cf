/*
 * Plugin status whose isEnabled reports disabled unless a subclass overrides it.
 */
package com.meituan.passport.plugins;

import com.meituan.android.paladin.Paladin;

public class PluginStatus {
    static {
        Paladin.record("66e73acd2b02514881d42354f84ab5da");
    }

    public boolean isEnabled() {
        return false;
    }
}
