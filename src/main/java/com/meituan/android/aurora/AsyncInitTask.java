/*
 * Wraps an init and its application as a Runnable so the init's async phase can be handed to an
 * executor; running it calls SecondaryInit.runAsyncInit, which prints any Throwable instead of
 * letting it escape.
 */
package com.meituan.android.aurora;

import android.app.Application;

final class AsyncInitTask implements Runnable {

    private final Init init;
    private final Application application;

    private AsyncInitTask(Init init, Application application) {
        this.init = init;
        this.application = application;
    }

    public static Runnable create(Init init, Application application) {
        return new AsyncInitTask(init, application);
    }

    @Override
    public void run() {
        SecondaryInit.runAsyncInit(init, application);
    }
}
