/*
 * Reports the outcome of a module method: success with optional result data, or fail with an error
 * code and message.
 */
package com.meituan.doraemon.modules.basic;

import android.support.annotation.Nullable;

/**
 * MiniCrossPlatform 模块方法调用的回调接口
 */
public interface IModuleResultCallback {
    void success(@Nullable IModuleMethodArgumentMap data);

    void fail(int errorCode, String message);
}
