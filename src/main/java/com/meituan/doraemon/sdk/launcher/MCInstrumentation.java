package com.meituan.doraemon.sdk.launcher;

import android.content.Context;

import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

/**
 * Doraemon's link in the ArbiterHook instrumentation chain, added by MCLauncher.hookActivity
 * ahead of the router's link. Activity starts and creation pass on down the chain.
 */
public class MCInstrumentation extends MTInstrumentation {
    private final Context context;

    public MCInstrumentation(Context context) {
        this.context = context;
    }
}
