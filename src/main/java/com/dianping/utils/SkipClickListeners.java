package com.dianping.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler for a screen's delayed work. It holds its activity weakly, so a pending
 * message does not keep a closed screen alive; subclasses handle the messages in onHandleMessage
 * and check activityRef before touching the screen.
 */
public class SkipClickListeners extends Handler {

    protected final WeakReference<Activity> activityRef;

    public SkipClickListeners(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        onHandleMessage(msg);
    }

    public void onHandleMessage(Message msg) {
    }
}
