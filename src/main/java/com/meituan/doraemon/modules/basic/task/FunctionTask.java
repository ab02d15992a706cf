/*
 * Packs one module call (module, method key, arguments, result callback) into a Runnable so a
 * scheduler can choose the thread it runs on.
 */
package com.meituan.doraemon.modules.basic.task;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;

public class FunctionTask implements Cloneable, Runnable {

    @NonNull
    public MCBaseModule baseModule;
    public IModuleResultCallback callback;
    public IModuleMethodArgumentMap params;
    public String methodKey;

    static {
        b.a("ffd31b0dcf2ad8eb05419615151f0172");
    }

    @Override
    public void run() {
        // All four fields must be set before run. Null params or callback are passed through as
        // they are.
        baseModule.invoke(methodKey, params, callback);
    }
}
