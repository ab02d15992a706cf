package com.meituan.doraemon.sdk.launcher;

import android.content.Context;

import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

/**
 * Doraemon's link in the ArbiterHook instrumentation chain, added by MCLauncher.hookActivity
 * ahead of the router's link; activity starts and creation pass on down the chain (mini-app
 * routes themselves are rewritten by the route handlers MCLauncher registers).
 */
public class MCInstrumentation extends MTInstrumentation {

    public MCInstrumentation(Context context) {
    }
}
