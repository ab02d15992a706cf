/*
 * Reports each mini-app process lifecycle event. Create, init, bind, show, hide and kill each send
 * a counter metric of 1 tagged with the process name, and bind, show and hide also carry the
 * mini-app key. Reuse and destroy only write a log line under the shared tag, with no metric.
 */
package com.meituan.doraemon.process;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;

public class DefaultProcessLifeCycle implements IProcessLifeCycle {

    private static final String TAG = "IProcessLifeCycle";

    static {
        b.a("7c6d64baa3dc3e5fdb7b5dfa46a4f4c1");
    }

    @Override
    public void onCreate(String processName) {
        MCMetricsData.obtain().addValue("MC_PROCESS_ONCREATE", 1).addTag("processName", processName).send();
    }

    @Override
    public void onInit(String processName) {
        MCMetricsData.obtain().addValue("MC_PROCESS_ONINIT", 1).addTag("processName", processName).send();
    }

    @Override
    public void onBind(String processName, String miniAppKey) {
        // The interface's second argument arrives here as miniAppKey and is attached through
        // setMiniAppKey rather than as a tag, unlike processName.
        MCMetricsData.obtain().addValue("MC_PROCESS_ONBIND", 1).addTag("processName", processName).setMiniAppKey(miniAppKey).send();
    }

    @Override
    public void onShow(String processName, String miniAppKey) {
        MCMetricsData.obtain().addValue("MC_PROCESS_ONSHOW", 1).addTag("processName", processName).setMiniAppKey(miniAppKey).send();
    }

    @Override
    public void onHide(String processName, String miniAppKey) {
        MCMetricsData.obtain().addValue("MC_PROCESS_ONHIDE", 1).addTag("processName", processName).setMiniAppKey(miniAppKey).send();
    }

    @Override
    public void onReuse(String processName) {
        // Reuse is only logged, not counted, so it never shows up in the metric stream.
        MCLog.babel(TAG, "mulprocess onReuse=" + processName);
    }

    @Override
    public void onKill(String processName) {
        MCMetricsData.obtain().addValue("MC_PROCESS_ONKILL", 1).addTag("processName", processName).send();
    }

    @Override
    public void onDestroy(String processName) {
        MCLog.babel(TAG, "mulprocess onDestroy=" + processName);
    }
}
