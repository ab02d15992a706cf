/*
 * Wraps an InitUnions and an Application as a Runnable whose run calls doInitTask. The private
 * constructor makes create the only way to build one.
 */
package com.meituan.android.aurora;

import android.app.Application;

final class InitRunnable implements Runnable {

    private final InitUnions unions;
    private final Application application;

    private InitRunnable(InitUnions unions, Application application) {
        this.unions = unions;
        this.application = application;
    }

    public static Runnable create(InitUnions unions, Application application) {
        return new InitRunnable(unions, application);
    }

    @Override
    public void run() {
        // 执行 doInit 中投递的任务
        unions.doInitTask(application);
    }
}
