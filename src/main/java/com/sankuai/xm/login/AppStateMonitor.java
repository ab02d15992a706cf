/*
 * Counts started activities through the Application lifecycle callbacks on one shared instance.
 * When the count moves from 0 to 1 it records state 0 (foreground), and when it falls back to 0 it
 * records state 1 (background). Each change is also forwarded to LoginClient.postStateUpdate.
 * Reporting only happens once setMonitoringEnabled has registered the instance, which
 * LoginClient.init does.
 */
package com.sankuai.xm.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppStateMonitor instance = new AppStateMonitor();

    /**
     * State code: 0 is written when the first activity starts and 1 when the last one stops;
     * LoginClient's posted task also writes it through setState.
     */
    private int state = 0;
    private boolean enabled = true;
    /**
     * Activities started but not yet stopped. Start checks for zero before incrementing and stop
     * decrements before checking, so only the 0→1 and 1→0 moves report. Example: A starts (report
     * 0, count 1), B starts (2), A stops (1), B stops (0, report 1).
     */
    private int activityCount = 0;

    static {
        com.meituan.android.paladin.b.a("01559f52579d0a7ecbc3655ca6192d8a");
    }

    public static synchronized void setState(int state) {
        instance.state = state;
    }

    public static void setMonitoringEnabled(Context context, boolean enable) {
        // Only an Application can register lifecycle callbacks, so for any other Context both
        // enabled and the registration stay unchanged.
        if(!(context instanceof Application)) {
            return;
        }
        instance.enabled = enable;
        if(enable) {
            ((Application)context).registerActivityLifecycleCallbacks(instance);
        }else {
            ((Application)context).unregisterActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // With enabled false the count still changes, but nothing is logged or reported.
        if(activityCount == 0 && enabled){
            LoginLogger.logError("StateManager::onActivityStarted:: >>>>>>>>>>>>>>>>>>>切换到前台");
            setState(0);
            LoginClient.getInstance().postStateUpdate(0);
        }
        ++activityCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityCount;
        if(activityCount == 0 && enabled){
            LoginLogger.logError("StateManager::onActivityStopped:: >>>>>>>>>>>>>>>>>>>切换到后台");
            setState(1);
            LoginClient.getInstance().postStateUpdate(1);
        }
    }
}
