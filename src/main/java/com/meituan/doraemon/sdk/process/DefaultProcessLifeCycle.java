/*
 * Default listener for worker process stages. Most callbacks send a metric with value 1, tagged
 * with the process name and, where given, the mini-app key. onReuse and onDestroy only write a log
 * line. Two callbacks also update the shared process pool: onCreate sets up a connection for the
 * new process, and onBind records which process now hosts a mini-app key, so both must run for the
 * pool to learn of a process and its app.
 */
package com.meituan.doraemon.sdk.process;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;

public class DefaultProcessLifeCycle implements IProcessLifeCycle {
    private static final String TAG = "IProcessLifeCycle";

    static {
        b.a("0205d3f7497bc1bf91be037221337f1d");
    }

    @Override
    public void onCreate(String processName) {
        MCMetricsData.obtain()
                .addValue("MC_PROCESS_ONCREATE", 1)
                .addTag("processName", processName)
                .send();
        MCProcessPool.getInstance().setupConnection(processName);
    }

    @Override
    public void onInit(String processName) {
        MCMetricsData.obtain()
                .addValue("MC_PROCESS_ONINIT", 1)
                .addTag("processName", processName)
                .send();
    }

    @Override
    public void onBind(String processName, String miniAppKey) {
        MCMetricsData.obtain()
                .addValue("MC_PROCESS_ONBIND", 1)
                .addTag("processName", processName)
                .setMiniAppKey(miniAppKey)
                .send();
        // Stores the mini-app key against this process name in the process pool singleton, after
        // the bind metric is sent.
        MCProcessPool.getInstance().bindProcessId(miniAppKey, processName);
    }

    @Override
    public void onShow(String processName, String miniAppKey) {
        MCMetricsData.obtain()
                .addValue("MC_PROCESS_ONSHOW", 1)
                .addTag("processName", processName)
                .setMiniAppKey(miniAppKey)
                .send();


    }

    @Override
    public void onHide(String processName, String miniAppKey) {
        MCMetricsData.obtain()
                .addValue("MC_PROCESS_ONHIDE", 1)
                .addTag("processName", processName)
                .setMiniAppKey(miniAppKey)
                .send();
    }

    @Override
    public void onReuse(String processName) {
        // Reuse is only logged; no metric is sent.
        MCLog.babel(TAG, "mulprocess onReuse=" + processName);
    }

    @Override
    public void onKill(String processName) {
        MCMetricsData.obtain()
                .addValue("MC_PROCESS_ONKILL", 1)
                .addTag("processName", processName)
                .send();
    }

    @Override
    public void onDestroy(String processName) {
        MCLog.babel(TAG, "mulprocess onDestroy=" + processName);
    }
}
