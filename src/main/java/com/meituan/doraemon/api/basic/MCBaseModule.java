/*
 * Base type for modules called from the mini-app side. A subclass names itself through
 * getModuleName and handles calls in invoke. It reaches the host context, activity, mini-app
 * environment and argument factory through the MCContext passed at construction, which every
 * protected getter delegates to.
 */
package com.meituan.doraemon.api.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

public abstract class MCBaseModule {
    private final MCContext mcContext;

    protected MCBaseModule(MCContext mcContext) {
        this.mcContext = mcContext;
    }

    protected MCContext getMCContext() {
        return this.mcContext;
    }

    // default schedule mode for invoking this module's methods
    public int getScheduleMode() {
        return 2;
    }

    protected MiniAppEviroment getMiniAppEvn() {
        return mcContext.getMiniAppEvn();
    }

    protected Context getContext() {
        return mcContext.getContext();
    }

    protected Activity getCurrentActivity() {
        return mcContext.getActivity();
    }

    protected IModuleMethodArgumentFactory getModuleArgumentFactory() {
        return mcContext.getModuleArgumentFactory();
    }

    @NonNull
    public abstract String getModuleName();

    /**
     * Each call arrives by method name, and results go through the callback instead of being
     * returned.
     */
    public abstract void invoke(@NonNull String methodName, IModuleMethodArgumentMap arguments, IModuleResultCallback result);

    @CallSuper
    public void onCreate() {
    }

    @CallSuper
    public void onDestroy() {
    }

    @UiThread
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @UiThread
    public void onNewIntent(Intent data) {
    }
}
