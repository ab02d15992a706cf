/*
 * Declares what a module can reach from its host: the Android Context and Activity, a way to send
 * a named event with a parameter map to the JavaScript side, the factory for argument containers,
 * and the mini-app environment.
 */
package com.meituan.doraemon.modules.basic;

import android.app.Activity;
import android.content.Context;

import com.meituan.doraemon.base.MiniAppEviroment;

public interface IMCContext {
    /**
     * 获取模块所在的Context
     * @return 当前MiniCrossPlatform Module所对应的Context
     */
    Context getContext();

    /**
     * 获取模块所对应的Activity
     * @return 当前MiniCrossPlatform Module所对应的Activity
     */
    Activity getActivity();

    boolean emitEventMessageToJS(String eventName, IModuleMethodArgumentMap params);

    IModuleMethodArgumentFactory getModuleArgumentFactory();

    MiniAppEviroment getMiniAppEvn();
}
