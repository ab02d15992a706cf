/*
 * Starts the vendor push channels some seconds after startup. scheduleLaunch posts a
 * LaunchPushTask to run after 6 seconds. The task adds each channel to PushConfig, then moves
 * PushConfig initialization and the activity-bound registration to a thread-pool thread. That
 * thread registers against the current activity or the next one created. Failures in either stage
 * are logged through NovaCodeLog, not thrown.
 */
package com.dianping.init;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.huaweipush.PushLogger;
import com.dianping.meizupush.MeizuPush;
import com.dianping.oppopush.OppoPush;
import com.dianping.vivopush.VivoPushChannel;
import com.dianping.xiaomipush.XiaomiPushChannel;
import com.meituan.android.aurora.CurrentActivity;
import com.meituan.android.paladin.PaladinResources;

public class PushLauncher {

    /**
     * Set to true on the pool thread once registration is done or deferred; volatile makes that
     * write visible to other threads.
     */
    private volatile boolean launched;

    private static PushLauncher instance;

    private Application application;

    static {
        PaladinResources.mark("4c57dbc5b694748e1ef32c282cff2ba7");
    }

    private PushLauncher(Application application) {
        this.application = application;
    }

    /**
     * Not synchronized: the first caller's application is kept and later arguments are ignored.
     */
    public static PushLauncher getInstance(Application application) {
        if (null == instance) {
            instance = new PushLauncher(application);
        }
        return instance;
    }

    public void scheduleLaunch() {
        // Each call posts its own task on the calling thread's looper.
        new Handler().postDelayed(new LaunchPushTask(), 6 * 1000);
    }

    private class LaunchPushTask implements Runnable {

        @Override
        public void run() {
            launchPush();
        }

        private void launchPush() {
            try {
                registerPushChannels();
                initHuaweiPush();
            } catch (Throwable e) {
                String cause = e.getMessage();
                NovaCodeLog.error(PushLauncher.class, "LaunchPush error:" + cause);
            }
        }

        private void registerPushChannels() {
            //xiaomi
            PushConfig.addChannel(new XiaomiPushChannel("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY"));
            //huawei
            PushConfig.addChannel(new PushLogger());
            //meizu
            PushConfig.addChannel(new MeizuPush("YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY"));
            // oppo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PushConfig.addChannel(new OppoPush("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET"));
            }
            //vivo
            PushConfig.addChannel(new VivoPushChannel());
        }
    }

    private void setLaunched(boolean launched) {
        this.launched = launched;
    }


    private void initHuaweiPush() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PushConfig.init(application.getApplicationContext());

                    // One-shot callback: on the first activity created, it unregisters itself and
                    // then registers with that activity.
                    CurrentActivity currentActivityHolder = new CurrentActivity() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            if (application != null) {
                                application.unregisterActivityLifecycleCallbacks(this);
                            }
                            PushLogger.registerHuawei(activity,false);
                        }
                    };

                    Activity currentActivity = currentActivityHolder.getCurrentActivity();
                    // Registers at once when a current activity is known; otherwise it waits for
                    // the next activity.
                    if (currentActivity != null) {
                        PushLogger.registerHuawei(currentActivity,false);
                    } else if (application != null) {
                        application.registerActivityLifecycleCallbacks(currentActivityHolder);
                    }
                    setLaunched(true);

                } catch (Exception e) {
                    NovaCodeLog.error(PushLauncher.class, "InitHuaweiPush error:" + e.getMessage());
                }
            }
        });
    }

}
