/*
 * Service that drives the floating debug overlay. On each start it creates a DebugInfoOverlay and
 * a Timer only if they do not exist yet. Every 500 ms the timer checks whether this app is in the
 * foreground, then posts show or hide and then update through a Handler, so the overlay calls run
 * on the Handler's thread and not the timer thread. onDestroy cancels the timer, drops queued
 * posts and hides the overlay.
 */
package com.dianping.prenetwork.debug;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrefetchDebugService extends Service {

    private Timer timer;
    /**
     * Created with the service, so posted runnables run on the main thread where the service is
     * created.
     */
    Handler handler = new Handler();
    DebugInfoOverlay controller;

    static {
        com.meituan.android.paladin.b.a("78411e0d366d8c55e851a405a69c7b38");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null checks make repeated startService calls, such as those from toggle and
        // resumeIfOpen, reuse one overlay and one timer.
        if (controller == null) {
            controller = new DebugInfoOverlay();
        }
        if (timer == null) {
            timer = new Timer();
            // No initial delay, then runs every 500 ms at a fixed rate.
            timer.scheduleAtFixedRate(new PrefetchCheckTask(), 0, 500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class PrefetchCheckTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread. It reads isShowing here, while show and hide run later on
            // the Handler's thread.
            final boolean isForeground = isAppForeground();
            if (isForeground && !controller.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.show(getApplicationContext());
                    }
                });
            } else if (!isForeground && controller.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.hide(getApplicationContext());
                    }
                });
            }
            // update is posted on every tick, whether or not the visibility changed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    controller.update();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so no new posts arrive, queued ones are then removed, and
        // the overlay is hidden last.
        timer.cancel();
        timer = null;
        handler.removeCallbacksAndMessages(null);
        controller.hide(getApplicationContext());
    }

    private boolean isAppForeground() {
        // The detection method is chosen by SDK level: running tasks before Lollipop, process info
        // from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return isForegroundByTasks();
        } else {
            return isForegroundByProcess();
        }
    }

    private boolean isForegroundByTasks() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Looks only at the top task. The app counts as foreground when both that task's top and
        // base activities belong to this package.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo == null) {
            return false;
        }
        String packageName = getPackageName();
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            if (task.topActivity.getPackageName().equals(packageName)
                    && task.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isForegroundByProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Field PROCESS_STATE;
        try {
            // processState is read reflectively. If the field cannot be found, the app is reported
            // as not foreground.
            PROCESS_STATE = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The first process with foreground importance, reason code 0 and a processState of 2
            // decides the result. It returns true only if that process's pid is this process's.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.importanceReasonCode == 0) {
                try {
                    if (PROCESS_STATE.getInt(appProcess) == 2) {
                        return appProcess.pid == android.os.Process.myPid();
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started and stopped.
        return null;
    }
}
