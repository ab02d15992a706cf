/*
 * Reads and writes two boolean Intent extras: one marking a launch started inside the app, and one
 * carrying whether it happened during cold launch.
 */
package com.sankuai.meituan.router;

import android.content.Intent;

public class IntentFlags {
    static {
        com.meituan.android.paladin.Paladin.record("e3732b97e91e53eee36e0cd6a5c51fdb");
    }

    public static void setInnerJump(Intent intent, boolean innerJump) {
        intent.putExtra("inner_jump", innerJump);
    }

    public static boolean isInnerJump(Intent intent) {
        // A missing extra reads as false, which is the case for intents that were never tagged.
        return intent.getBooleanExtra("inner_jump", false);
    }

    public static void setColdLaunch(Intent intent, boolean coldLaunch) {
        intent.putExtra("cold_launch", coldLaunch);
    }
}
