/*
 * Idle handler the message queue calls when it runs out of messages. It delegates to
 * SecondaryInit.initWhenIdle and returns its result, so it stays installed while inits remain and
 * is dropped once the list is empty.
 */
package com.meituan.android.aurora;

import android.app.Application;
import android.os.MessageQueue;

final class SecondaryInitIdleHandler implements MessageQueue.IdleHandler {

    private final SecondaryInit secondaryInit;
    private final Application application;

    private SecondaryInitIdleHandler(SecondaryInit secondaryInit, Application application) {
        this.secondaryInit = secondaryInit;
        this.application = application;
    }

    public static MessageQueue.IdleHandler create(SecondaryInit secondaryInit, Application application) {
        return new SecondaryInitIdleHandler(secondaryInit, application);
    }

    @Override
    public boolean queueIdle() {
        return secondaryInit.initWhenIdle(application);
    }
}
