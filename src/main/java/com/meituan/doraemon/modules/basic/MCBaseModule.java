/*
 * Base class for every module. It holds the MCContext given at construction and gives subclasses
 * shortcuts to that context's Android Context, Activity, argument factory and mini-app
 * environment. Subclasses supply a module name and an invoke method that receives the method name,
 * arguments and result callback. onCreate, onDestroy, onNewIntent and onActivityResult are empty
 * hooks for subclasses to override.
 */
package com.meituan.doraemon.modules.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.meituan.doraemon.base.MiniAppEviroment;

/**
 * MiniCrossPlatform基础模块
 * 每一个模块需要继承此模块, 并且实现模块对外暴露的方法
 */
public abstract class MCBaseModule {
    private final MCContext mcContext;

    protected MCBaseModule(MCContext mcContext) {
        this.mcContext = mcContext;
    }

    protected MCContext getMCContext() {
        return mcContext;
    }

    /**
     * 当前模块的名字
     * @return 当前模块的名字
     */
    public
    @NonNull
    abstract String getModuleName();

    /**
     * 模块方法的调度策略
     * @return 调度模式 (默认为2)
     */
    public int getScheduleMode() {
        // Not abstract, so every module that does not override it shares this value.
        return 2;
    }

    protected MiniAppEviroment getMiniAppEvn() {
        // Each helper forwards to mcContext on every call, so a module built with a null context
        // fails only when one of these helpers is first used.
        return mcContext.getMiniAppEvn();
    }

    /**
     * 获取模块所在的Context
     * @return 当前MiniCrossPlatform Module所对应的Context
     */
    protected Context getContext() {
        return mcContext.getContext();
    }

    /**
     * 获取模块所对应的Activity
     * @return 当前MiniCrossPlatform Module所对应的Activity
     */
    protected Activity getCurrentActivity() {
        return mcContext.getActivity();
    }

    protected IModuleMethodArgumentFactory getModuleArgumentFactory() {
        return mcContext.getModuleArgumentFactory();
    }

    /**
     * 模块的初始化
     */
    @CallSuper
    public void onCreate() {
    }

    /**
     * 模块被销毁时的回调, 需要释放模块占用的资源, 或者是停止模块相关功能
     */
    @CallSuper
    public void onDestroy() {
    }

    /**
     * 模块方法调用的主体
     * @param methodName 要具体调用的方法名称
     * @param args       方法所需参数
     * @param callback   模块方法执行完毕后的回调
     */
    public abstract void invoke(@NonNull String methodName, IModuleMethodArgumentMap args, IModuleResultCallback callback);

    /**
     * Empty by default, so only modules that react to a new intent need to override it; the
     * annotation marks it for the UI thread.
     */
    @UiThread
    public void onNewIntent(Intent intent) {

    }

    @UiThread
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
