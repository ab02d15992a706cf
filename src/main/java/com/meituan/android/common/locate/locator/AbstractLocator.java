package com.meituan.android.common.locate.locator;

/**
 * One source of positions for the location SDK. start() asks the source to begin (its onStart
 * answers a status: 0 started; other values say why not) and stop() to end; a started source is
 * not started twice.
 */
public abstract class AbstractLocator {

    private boolean started;

    protected abstract int onStart();

    protected abstract void onStop();

    public synchronized int start() {
        if (started) {
            return 0;
        }
        int status = onStart();
        started = status == 0;
        return status;
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            onStop();
        }
    }
}
