package com.sankuai.xm.im.notifier;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.im.util.IMLog;

/**
 * Tells the app's listeners on the main thread: a posted task runs there, and a task that fails is
 * logged.
 */
public class Notifier {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(final NotifyTask task) {
        task.markPending();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                    task.markDone();
                } catch (Exception e) {
                    IMLog.error("Notifier::post => " + task.getTargetClass().getSimpleName() + " " + e);
                }
            }
        });
    }
}
