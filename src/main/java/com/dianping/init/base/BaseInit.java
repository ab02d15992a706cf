/*
 * Gives startup tasks empty init and asyncInit bodies, so each subclass overrides only the phase
 * it needs.
 */
package com.dianping.init.base;

import android.app.Application;

import com.meituan.android.aurora.Init;

public abstract class BaseInit extends Init {

    @Override
    public void init(Application application) {
        //空实现 子类按需重写
    }

    @Override
    public void asyncInit(Application application) {
        //空实现 子类按需重写
    }
}
