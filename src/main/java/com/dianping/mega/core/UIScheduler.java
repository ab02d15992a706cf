/*
 * Main-thread Handler that relays download lifecycle events (start, progress, verify, finish,
 * fail, cancel) from worker threads to one MegaDownloadListener. Callers post an action code
 * through scheduleRun, which builds a Message and, for progress only, packs the byte counts into a
 * Bundle. handleMessage later runs on the main looper and calls the listener method that matches
 * msg.what, always passing the task held by this scheduler.
 */
package com.dianping.mega.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.mega.listener.MegaDownloadListener;

public class UIScheduler extends Handler {

    public static final int MSG_START = 0;
    public static final int MSG_PROCESS = 1;
    public static final int MSG_VERIFY = 2;
    public static final int MSG_FINISH = 3;
    public static final int MSG_FAIL = 4;
    public static final int MSG_CANCEL = 5;

    public static final String ARG_CURRENT_BYTES = "CURRNT";
    public static final String ARG_TOTAL_BYTES = "TOTAL";

    private MegaDownloadListener listener;

    private MegaTask megaTask;

    public UIScheduler(MegaDownloadListener listener, MegaTask megaTask) {
        // Binding to the main looper makes every listener callback run on the UI thread, whichever
        // thread calls scheduleRun.
        super(Looper.getMainLooper());
        this.listener = listener;
        this.megaTask = megaTask;
    }

    private void scheduleOnUiThread(Message message) {
        if (message != null) {
            sendMessage(message);
        }
    }

    public void scheduleRun(int action) {
        if (null != listener) {
            // The -1 byte counts are placeholders; only MSG_PROCESS messages read byte counts.
            scheduleRun(action, -1, -1);
        }
    }

    public void scheduleRun(int action, long currentBytes, long totalBytes) {

        // The message is obtained from and sent through the task's own scheduler, not necessarily
        // this instance, so megaTask and its scheduler must be non-null, and dispatch reaches that
        // scheduler's listener.
        Message msg = megaTask.getUiScheduler().obtainMessage();
        msg.what = action;

        // Only progress messages carry data; every other action is sent with no Bundle.
        if (action == MSG_PROCESS) {
            Bundle b = new Bundle();
            b.putLong(ARG_CURRENT_BYTES, currentBytes);
            b.putLong(ARG_TOTAL_BYTES, totalBytes);
            msg.setData(b);
        }

        megaTask.getUiScheduler().scheduleOnUiThread(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Messages are dropped when no listener or task is held.
        if (listener == null || megaTask == null) {
            return;
        }
        // Codes outside MSG_START..MSG_CANCEL match no case and are ignored.
        switch (msg.what) {
            case MSG_START:
                listener.onStart(megaTask);
                break;
            case MSG_VERIFY:
                listener.onVerify(megaTask);
                break;
            case MSG_PROCESS:
                listener.onProcess(megaTask, msg.getData().getLong(ARG_CURRENT_BYTES), msg.getData().getLong(ARG_TOTAL_BYTES));
                break;
            case MSG_FINISH:
                listener.onFinish(megaTask);
                break;
            case MSG_FAIL:
                listener.onFail(megaTask);
                break;
            case MSG_CANCEL:
                listener.onCancel(megaTask);
                break;
        }
    }
}
