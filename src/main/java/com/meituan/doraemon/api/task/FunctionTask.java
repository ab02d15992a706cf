/*
 * Packs one module method call, its key, arguments and result callback, into a Runnable so the
 * scheduler can run it on any thread.
 */
package com.meituan.doraemon.api.task;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;

public class FunctionTask implements Cloneable, Runnable {

    /**
     * run() dereferences this field, so it must be set before the task is scheduled.
     */
    @NonNull
    public MCBaseModule baseModule;
    public String methodKey;
    public IModuleMethodArgumentMap params;
    public IModuleResultCallback callback;

    static {
        b.a("fe005c810a38d9935ef5329361a7d7c0");
    }

    @Override
    public void run() {
        baseModule.invoke(methodKey, params, callback);
    }
}
